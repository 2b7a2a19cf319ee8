/*
 * The dialog owns a text field and an UploadPhotoView picker. The host activity must pass its
 * results in through onActivityResult so a picked image reaches the picker. A send goes through
 * GmHttpManager.replyFeedback. On success the dialog dismisses and then calls the listener. On
 * failure it stays open with the input kept.
 */
package com.global.sdk.ui.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.global.sdk.R;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.StringUtils;

/**
 * A reply to a feedback: text and an optional image. Sending posts it; on success the dialog
 * closes and tells its listener.
 */
public class FeedbackReplyDialog extends Dialog implements View.OnClickListener {

    public interface OnReplyListener {
        void onReplySuccess();
    }

    /**
     * The feedback the reply is attached to.
     */
    private final String feedbackId;
    private final EditText edtContent;
    private final UploadPhotoView uploadPhotoView;
    /**
     * Optional; with none set, success only closes the dialog.
     */
    private OnReplyListener onReplyListener;

    public FeedbackReplyDialog(Activity activity, String feedbackId) {
        super(activity);
        this.feedbackId = feedbackId;
        setTitle(R.string.gm_feedback_reply);
        setContentView(R.layout.gm_feedback_reply);
        edtContent = findViewById(R.id.gm_feedback_reply_edt_content);
        uploadPhotoView = findViewById(R.id.gm_feedback_reply_uploadView);
        uploadPhotoView.setActivity(activity);
        // The activity's result for code 102 lands in this picker, so other pickers on the same
        // activity need different codes.
        uploadPhotoView.setmRequestCode(102);
        findViewById(R.id.gm_feedback_reply_tvbtn_send).setOnClickListener(this);
    }

    public void setOnReplyListener(OnReplyListener onReplyListener) {
        this.onReplyListener = onReplyListener;
    }

    /**
     * Forwards every result; the picker ignores codes that are not its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uploadPhotoView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        String content = edtContent.getText().toString();
        // With empty text nothing is sent, even when an image was picked.
        if (StringUtils.isEmpty(content)) {
            return;
        }
        // The image path is null when no image was picked.
        GmHttpManager.replyFeedback(feedbackId, content, uploadPhotoView.getImgPath(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Closes first, so the listener can refresh the detail screen behind the dialog.
                dismiss();
                if (onReplyListener != null) {
                    onReplyListener.onReplySuccess();
                }
            }

            @Override
            public void onFail(String result) {
                // Shows the failure text it was given; the dialog keeps the input for another try.
                Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
