/*
 * First page of the two-step feedback form: the user enters a title and a description and may
 * attach files through two UploadPhotoView slots. Pressing next runs check, and only when it
 * passes are the two file paths, the title and the description packed into a Bundle for
 * FeedbackStep2Fragment. Each slot receives the hosting activity and its own request code, 100 or
 * 101. onActivityResult hands every result to both slots. A chooser dialog can also launch the
 * system image or video picker with those same two codes.
 */
package com.global.sdk.ui.feedback;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.ui.login.BaseTitleFragment;
import com.global.sdk.util.StringUtils;

/**
 * Description: provide feedback step 1 ui
 */
public class FeedbackStep1Fragment extends BaseTitleFragment implements View.OnClickListener{

    private final static String TAG = "FeedbackStep1Fragment";

    private TextView tvbtnNext;
    private UploadPhotoView uploadPhotoView1;
    private UploadPhotoView uploadPhotoView2;
    private EditText edtTitle;
    private EditText edtDescription;
    private TextView tvTitleHint;
    private TextView tvDescriptionHint;

    /**
     * Set by selectPictureOrVideo to record whether the chooser was opened for the first slot.
     */
    private boolean isPhoto1Click = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_feedback_step1, null, false);
        tvbtnNext = view.findViewById(R.id.gm_feedback_step1_tvbtn_next);
        uploadPhotoView1 = view.findViewById(R.id.gm_feedback_step1_uploadView1);
        uploadPhotoView2 = view.findViewById(R.id.gm_feedback_step1_uploadView2);
        edtTitle = view.findViewById(R.id.gm_feedback_step1_edt_title);
        edtDescription = view.findViewById(R.id.gm_feedback_step1_edt_description);
        tvTitleHint = view.findViewById(R.id.gm_feedback_step1_tv_title_hint);
        tvDescriptionHint = view.findViewById(R.id.gm_feedback_step1_tv_description_hint);


        setTitleText(getString(R.string.feedback_title));
        setTitleRightIcoVisible(false);
        setRightTextAndVisible(getString(R.string.step) + " 1/2");
        tvbtnNext.setOnClickListener(this);

        uploadPhotoView1.setActivity(getLifecycleActivity());
        uploadPhotoView2.setActivity(getLifecycleActivity());
        // These are the same codes, 100 and 101, that requestImagePermission and
        // requestVideoPermission pass to startActivityForResult.
        uploadPhotoView1.setmRequestCode(100);
        uploadPhotoView2.setmRequestCode(101);
        return view;
    }

    private void requestPermision() {
        // Runtime permission requests exist only from API 23 (M). On older versions storage access
        // is granted at install time, so nothing is asked. Request code 101 here is the same
        // number as the second slot's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 101);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tvbtnNext.getId()) {
            if(check()){
                toStep2Fragment();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure. The title must be non-empty and 4 to 20
     * characters inclusive: "Bug" (3) fails, "Login crash" (11) passes. The description only has
     * to be non-empty.
     */
    private boolean check() {
        if(StringUtils.isEmpty(edtTitle.getText().toString())){
            tvTitleHint.setVisibility(View.VISIBLE);
            return false;
        }else{
            if(edtTitle.getText().toString().length() < 4 || edtTitle.getText().toString().length() > 20){
                tvTitleHint.setVisibility(View.VISIBLE);
                return false;
            }
            tvTitleHint.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(edtDescription.getText().toString())){
            tvDescriptionHint.setVisibility(View.VISIBLE);
            return false;
        }else{
            tvDescriptionHint.setVisibility(View.GONE);
        }
        // On success both hints are hidden, clearing any left from an earlier failed press.
        tvDescriptionHint.setVisibility(View.GONE);
        tvTitleHint.setVisibility(View.GONE);
        return true;
    }

    private void toStep2Fragment() {
        FeedbackStep2Fragment fragment = new FeedbackStep2Fragment();
        Bundle bundle = new Bundle();
        // Each slot's current image path is passed as it stands, together with the raw typed title
        // and description.
        bundle.putString("file1", uploadPhotoView1.getImgPath());
        bundle.putString("file2", uploadPhotoView2.getImgPath());
        bundle.putString("title", edtTitle.getText().toString());
        bundle.putString("description", edtDescription.getText().toString());
        redirectFragment(fragment, bundle);
    }

    private void selectPictureOrVideo(boolean isPic1) {
        isPhoto1Click = isPic1;

        // The chooser offers image, video or close, and only the first two start a picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setTitle(R.string.gm_online_customer_hint2);
        builder.setPositiveButton(R.string.gm_online_customer_hint3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestImagePermission();
            }
        });

        builder.setNeutralButton(R.string.gm_online_customer_hint4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestVideoPermission();
            }
        });

        builder.setNegativeButton(R.string.gm_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void requestImagePermission() {
        // Opens the system picker for images on external media with request code 100, the first
        // slot's code. The result comes back through onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 100);
    }

    private void requestVideoPermission() {
        // Same as the image picker, but for videos and with request code 101, the second slot's
        // code.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the superclass has seen it, every result is passed to both slots with its request
        // code, result code and data.
        uploadPhotoView1.onActivityResult(requestCode, resultCode, data);
        uploadPhotoView2.onActivityResult(requestCode, resultCode, data);

    }
}
