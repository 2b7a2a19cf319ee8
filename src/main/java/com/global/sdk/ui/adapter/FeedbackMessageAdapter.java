/*
 * Renders FeedbackDetailInfo.ChatBean messages into recycled gm_feedback_item_message rows. Each
 * row has a header line with the author label and time, and a body with the text followed by one
 * image url per line. The list set last is the one shown.
 */
package com.global.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.model.FeedbackDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a feedback's messages: who wrote it and when, then its text and the urls of its images.
 */
public class FeedbackMessageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount returns 0 before setDataList.
     */
    private List<FeedbackDetailInfo.ChatBean> dataList = new ArrayList<>();

    public FeedbackMessageAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<FeedbackDetailInfo.ChatBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public FeedbackDetailInfo.ChatBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row comes back with the old message's text, and both TextViews are
        // overwritten below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.gm_feedback_item_message, parent, false);
        FeedbackDetailInfo.ChatBean message = getItem(position);
        // Only is_admin == 1 counts as the service; any other value is labelled as the player.
        String name = context.getString(message.getIs_admin() == 1 ? R.string.gm_feedback_service : R.string.gm_feedback_me);
        ((TextView) view.findViewById(R.id.gm_feedback_item_message_tv_name)).setText(name + "  " + message.getCr_time());
        // Builds the body: text "Hi" with two images gives "Hi\nurl1\nurl2".
        StringBuilder content = new StringBuilder(message.getContent());
        // A message without images keeps its text alone.
        if (message.getImg() != null) {
            for (String img : message.getImg()) {
                content.append('\n').append(img);
            }
        }
        ((TextView) view.findViewById(R.id.gm_feedback_item_message_tv_content)).setText(content);
        return view;
    }
}
