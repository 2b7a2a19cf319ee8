/*
 * A no-title dialog whose title, hint and button text are set by resource id through chained
 * setters. The caller shows it.
 */
package com.global.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.global.sdk.R;

/**
 * Tells the player that a purchase waits for repair: a title, a hint and one button.
 */
public class OrderRepairDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mHint;
    private final Button mBtnOk;

    public OrderRepairDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gm_dialog_order_repair);
        mTitle = findViewById(R.id.gm_repair_title);
        mHint = findViewById(R.id.gm_repair_hint);
        mBtnOk = findViewById(R.id.gm_repair_ok);
    }

    /**
     * Each setter returns this so calls chain before show().
     */
    public OrderRepairDialog setTitleMsg(int resId) {
        mTitle.setText(resId);
        return this;
    }

    public OrderRepairDialog setHint(int resId) {
        mHint.setText(resId);
        return this;
    }

    public OrderRepairDialog setBtnOkText(int resId) {
        mBtnOk.setText(resId);
        return this;
    }

    /**
     * The button does not close the dialog by itself; the listener must call dismiss if wanted.
     */
    public OrderRepairDialog setBtnOkOnClickListener(View.OnClickListener listener) {
        mBtnOk.setOnClickListener(listener);
        return this;
    }
}
