package com.global.sdk.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * An image slot: a tap asks the activity to pick an image with this view's request code; the
 * result of that code sets the image path, which the view then shows.
 */
public class UploadPhotoView extends TextView implements View.OnClickListener {
    private Activity activity;
    private int mRequestCode;
    private String imgPath;

    public UploadPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setmRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /** The picked image's file path, or null. */
    public String getImgPath() {
        return imgPath;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, mRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = path(data.getData());
        if (path != null) {
            imgPath = path;
            setText(path);
        }
    }

    private String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
