package com.global.sdk.ui.feedback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.global.sdk.GMSDK;

/**
 * Hosts the customer-service screens, in the game's language. It opens at CategoryProblemFragment
 * with the intent's "title" and "type" and hands activity results to the screen shown.
 */
public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GMSDK.applyLanguage(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            CategoryProblemFragment fragment = new CategoryProblemFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment shown = getFragmentManager().findFragmentById(android.R.id.content);
        if (shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }
}
