/*
 * Second feedback screen inside BaseTitleFragment. Its arguments come from step 1 under "title",
 * "description", "file1" and "file2". A tap on submit merges them with this screen's fields into
 * one GmHttpManager.submitFeedback call. On success it replaces itself with FeedbackDetailFragment
 * for the returned feedback id, and Back comes back here. On failure it shows a toast and keeps
 * the form.
 */
package com.global.sdk.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.FeedbackDetailInfo;
import com.global.sdk.ui.login.BaseTitleFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Step 2/2 of a feedback: category, contact email, server and role (from the role that the game
 * reported, when there is one). Submits them with step 1's title, description and images, then
 * shows the new feedback.
 */
public class FeedbackStep2Fragment extends BaseTitleFragment implements View.OnClickListener {

    private Spinner spCategory;
    private EditText edtEmail;
    private EditText edtServer;
    private EditText edtRole;
    private TextView tvbtnSubmit;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No root is given here; BaseTitleFragment adds this view with MATCH_PARENT size.
        View view = inflater.inflate(R.layout.gm_feedback_step2, null, false);
        spCategory = view.findViewById(R.id.gm_feedback_step2_sp_category);
        edtEmail = view.findViewById(R.id.gm_feedback_step2_edt_email);
        edtServer = view.findViewById(R.id.gm_feedback_step2_edt_server);
        edtRole = view.findViewById(R.id.gm_feedback_step2_edt_role);
        tvbtnSubmit = view.findViewById(R.id.gm_feedback_step2_tvbtn_submit);

        // The spinner position later indexes GMSDK.CATEGORY_TYPES, so the titles must be in the
        // same order as those types.
        spCategory.setAdapter(new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_spinner_dropdown_item,
                GMSDK.categoryTitles(getLifecycleActivity())));
        // Without a reported role, server and role start empty for the player to type.
        Config.RoleInfo role = Config.getInstance().getRoleInfo();
        if (role != null) {
            edtServer.setText(role.serverName);
            edtRole.setText(role.roleName);
        }

        // These title-bar setters work here because BaseTitleFragment finds the bar's views before
        // it calls this method.
        setTitleText(getString(R.string.feedback_title));
        setTitleRightIcoVisible(false);
        // Shows the step label followed by " 2/2".
        setRightTextAndVisible(getString(R.string.step) + " 2/2");
        tvbtnSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        Bundle args = getArguments();
        Map<String, String> fields = new HashMap<>();
        // Sends the category's type code, not its shown title.
        fields.put("type", GMSDK.CATEGORY_TYPES[spCategory.getSelectedItemPosition()]);
        fields.put("title", args.getString("title"));
        fields.put("description", args.getString("description"));
        fields.put("email", edtEmail.getText().toString());
        fields.put("server", edtServer.getText().toString());
        fields.put("role_name", edtRole.getText().toString());
        Config.User user = Config.getInstance().getmUser();
        // The uid is added only when a user is logged in; otherwise the field is absent.
        if (user != null) {
            fields.put("uid", user.getUid());
        }
        // Both image slots are sent in order; a slot step 1 did not fill gives null in the list.
        GmHttpManager.submitFeedback(fields, Arrays.asList(args.getString("file1"), args.getString("file2")), new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object result) {
                Bundle bundle = new Bundle();
                // The result is cast to FeedbackDetailInfo, so submitFeedback has to deliver that
                // type here.
                bundle.putString("feedbackId", ((FeedbackDetailInfo) result).getId());
                // Opens the new feedback's detail.
                redirectFragment(new FeedbackDetailFragment(), bundle);
            }

            @Override
            public void onFail(String result) {
                // The form stays filled, so the player can submit again.
                Toast.makeText(getLifecycleActivity(), result, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
