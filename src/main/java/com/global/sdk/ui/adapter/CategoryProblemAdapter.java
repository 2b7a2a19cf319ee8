/*
 * Renders CategoryProblem items into recycled gm_feedback_item_problem rows. Only the list and the
 * numbering flag are kept, so a row's look depends on them at the moment it is drawn. After
 * changing a problem's showContent, a caller needs notifyDataSetChanged for the row to update.
 */
package com.global.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.model.CategoryProblem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists problems by title (numbered from 1 when asked), each with its answer when isShowContent.
 */
public class CategoryProblemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount returns 0 before any list is set.
     */
    private List<CategoryProblem> dataList = new ArrayList<>();
    private boolean needNumber;

    public CategoryProblemAdapter(Context context) {
        this.context = context;
    }

    public void setNeedNumber(boolean needNumber) {
        this.needNumber = needNumber;
    }

    /**
     * Keeps the caller's list itself, so later changes to it or its items appear at the next
     * redraw.
     */
    public void setDataList(List<CategoryProblem> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public CategoryProblem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row, so every field of it has to be set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.gm_feedback_item_problem, parent, false);
        TextView tvTitle = view.findViewById(R.id.gm_feedback_item_problem_tv_title);
        TextView tvContent = view.findViewById(R.id.gm_feedback_item_problem_tv_content);
        CategoryProblem problem = getItem(position);
        // Numbers from the position: position 0 with title "Login" reads "1. Login".
        tvTitle.setText(needNumber ? (position + 1) + ". " + problem.getTitle() : problem.getTitle());
        tvContent.setText(problem.getContent());
        // GONE also frees the space the answer would take, so closed rows are title-only.
        tvContent.setVisibility(problem.isShowContent() ? View.VISIBLE : View.GONE);
        return view;
    }
}
