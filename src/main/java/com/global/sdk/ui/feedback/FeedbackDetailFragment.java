/*
 * Shows one submitted feedback ticket: its header fields, its category, the account details and
 * the chat of messages. From here the user can reply or open online customer service.
 * onCreateContentView wires the views, reads feedbackId from the arguments and calls queryDetail.
 * That call's success callback fills every view and then calls readMsg. A successful reply through
 * FeedbackReplyDialog runs queryDetail again, so the whole screen is reloaded from the server
 * after each reply.
 */
package com.global.sdk.ui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.FeedbackDetailInfo;
import com.global.sdk.ui.adapter.FeedbackMessageAdapter;
import com.global.sdk.ui.login.BaseTitleFragment;
import com.global.sdk.util.StringUtils;

/**
 * Description: provide display feedback detail information
 */
public class FeedbackDetailFragment extends BaseTitleFragment implements View.OnClickListener {

    private final static String TAG = "FeedbackDetailFragment";

    private ListView lvMessage;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvCategory;
    private TextView tvAccount;
    private TextView tvServer;
    private TextView tvCharactor;
    private LinearLayout llbtnReply;
    /**
     * Holds the latest reply dialog so onActivityResult can pass results on to it. It stays null
     * until the reply button is first pressed.
     */
    private FeedbackReplyDialog feedbackReplyDialog;

    private FeedbackMessageAdapter adapter;

    private LinearLayout llExpand;
    private LinearLayout llExpandInfo;
    private ImageView ivArrow;
    private TextView tvExpand;
    private TextView tvbtnRT;

    /**
     * Set once from the arguments and reused by queryDetail, readMsg and the reply dialog.
     */
    private String feedbackId;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_feedback_detail, null, false);

        lvMessage = view.findViewById(R.id.gm_feedback_detail_lv_message);
        tvTitle = view.findViewById(R.id.gm_feedback_detail_tv_title);
        tvTime = view.findViewById(R.id.gm_feedback_detail_tv_time);
        tvCategory = view.findViewById(R.id.gm_feedback_detail_tv_category);
        tvAccount = view.findViewById(R.id.gm_feedback_detail_tv_account);
        tvServer = view.findViewById(R.id.gm_feedback_detail_tv_server);
        tvCharactor = view.findViewById(R.id.gm_feedback_detail_tv_charactor);
        llbtnReply = view.findViewById(R.id.gm_feedback_detail_llbtn_reply);
        llExpand = view.findViewById(R.id.gm_feedback_detail_ll_expand);
        llExpandInfo = view.findViewById(R.id.gm_feedback_detail_ll_expand_info);
        ivArrow = view.findViewById(R.id.gm_feedback_detail_iv_arrow);
        tvExpand = view.findViewById(R.id.gm_feedback_detail_tv_expand);
        tvbtnRT = view.findViewById(R.id.gm_feedback_detail_tvbtn_rt);

        adapter = new FeedbackMessageAdapter(getLifecycleActivity());
        lvMessage.setAdapter(adapter);

        // The arguments must carry a "feedbackId" entry. With no arguments bundle at all, this
        // line throws.
        feedbackId = getArguments().getString("feedbackId");
        queryDetail(feedbackId);

        llbtnReply.setOnClickListener(this);
        llExpand.setOnClickListener(this);
        tvbtnRT.setOnClickListener(this);

        setTitleText(getString(R.string.feedback_detail));
        setTitleRightIcoVisible(false);
        return view;
    }

    private void queryDetail(String feedbackId) {
        GmHttpManager.getFeedbackDetail(feedbackId, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object result) {
                super.onSuccessObj(result);
                FeedbackDetailInfo info = (FeedbackDetailInfo) result;
                // The RT button is only ever made visible here and never hidden again, so once a
                // load reports rt 1 it stays visible across reloads.
                if (info.getRt() == 1) {
                    tvbtnRT.setVisibility(View.VISIBLE);
                }
                tvTitle.setText(info.getTitle());
                String type = info.getType();
                // Category matching ignores case, so "account" and "ACCOUNT" both get the
                // localized account label. Any other type is shown as the raw server string.
                if (type.equalsIgnoreCase("Account")) {
                    tvCategory.setText(getString(R.string.feedback_detail_actfeedback));
                } else if (type.equalsIgnoreCase("Game")) {
                    tvCategory.setText(getString(R.string.feedback_detail_gamefeedback));
                } else if (type.equalsIgnoreCase("Payment")) {
                    tvCategory.setText(getString(R.string.feedback_detail_payfeedback));
                } else if (type.equalsIgnoreCase("Others")) {
                    tvCategory.setText(getString(R.string.feedback_detail_otherfeedback));
                } else {
                    tvCategory.setText(info.getType());
                }
                tvTime.setText(info.getCr_time());
                String email = info.getEmail();
                // The account line prefers the email. With an empty email and uid 12345 it shows
                // "12345", and with uid 0 it shows an empty string.
                String uid = info.getUid() != 0 ? "" + info.getUid() : "";
                tvAccount.setText(StringUtils.isNoEmpty(email) ? email : uid);
                tvServer.setText(info.getServer());
                tvCharactor.setText(info.getRole_name());

                adapter.setDataList(info.getChat());
                // Scrolls to the last message so the newest entry is in view after each load.
                lvMessage.setSelection(info.getChat().size() - 1);

                // Runs after every successful load, including the reload that follows a reply.
                readMsg();
            }
        });

    }

    private void readMsg() {
        // Sends feedbackId through feedbackIgnore with an empty callback, so the outcome is not
        // checked.
        GmHttpManager.feedbackIgnore(feedbackId, new HttpRequestCallback());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == llbtnReply.getId()) {
            // A new dialog is built on each press and replaces the field, so only the newest
            // dialog receives activity results.
            feedbackReplyDialog = new FeedbackReplyDialog(getLifecycleActivity(), feedbackId);
            feedbackReplyDialog.show();
            feedbackReplyDialog.setOnReplyListener(new FeedbackReplyDialog.OnReplyListener() {
                @Override
                public void onReplySuccess() {
                    queryDetail(feedbackId);
                }
            });
        } else if (view.getId() == llExpand.getId()) {
            // The toggle is driven by the current visibility of the info block. The arrow icon and
            // label switch together with it, so they always match its state.
            if (llExpandInfo.getVisibility() == View.GONE) {
                llExpandInfo.setVisibility(View.VISIBLE);
                ivArrow.setImageResource(R.drawable.ic_arrow_up_blue);
                tvExpand.setText(getString(R.string.feedback_detail_putaway));
            } else {
                llExpandInfo.setVisibility(View.GONE);
                ivArrow.setImageResource(R.drawable.ic_arrow_down_blue);
                tvExpand.setText(R.string.feedback_detail_unfold);
            }

        } else if (view.getId() == tvbtnRT.getId()) {
            GMSDK.showOnlineCustomer();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (feedbackReplyDialog != null) {
            feedbackReplyDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
