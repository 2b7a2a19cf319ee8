/*
 * Base of the feedback screens. onCreateView inflates the title bar layout, keeps its title, right
 * text and right icon views, then asks the subclass for content and puts it in the bar's content
 * slot. The title setters work only once those views are set, which is from inside
 * onCreateContentView onward. redirectFragment swaps screens within the same container and keeps a
 * back-stack entry.
 */
package com.global.sdk.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.sdk.R;

/**
 * A screen of the SDK with a title bar (title, right text, right icon) above the content that
 * onCreateContentView makes.
 */
public abstract class BaseTitleFragment extends Fragment {
    /**
     * Set in onAttach; it stays set after detach, unlike getActivity().
     */
    protected Activity baseActivity;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;

    /**
     * Called from onCreateView; the result fills the content area at full width and height.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_feedback_title, container, false);
        // These must be found before onCreateContentView runs, since subclasses set the bar from
        // inside it.
        tvTitle = view.findViewById(R.id.gm_feedback_title_tv);
        tvRight = view.findViewById(R.id.gm_feedback_title_tv_right);
        ivRight = view.findViewById(R.id.gm_feedback_title_iv_right);
        ((ViewGroup) view.findViewById(R.id.gm_feedback_title_content)).addView(
                onCreateContentView(inflater, container, savedInstanceState),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Plain getActivity(), so it is null while the fragment is detached.
     */
    public Activity getLifecycleActivity() {
        return getActivity();
    }

    protected void setTitleText(String title) {
        tvTitle.setText(title);
    }

    /**
     * GONE also removes the icon's space from the bar.
     */
    protected void setTitleRightIcoVisible(boolean visible) {
        ivRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the text and always shows it; no method here hides it again.
     */
    protected void setRightTextAndVisible(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(View.VISIBLE);
    }

    /** Shows fragment in this screen's place; back returns here. */
    protected void redirectFragment(Fragment fragment) {
        redirectFragment(fragment, null);
    }

    protected void redirectFragment(Fragment fragment, Bundle bundle) {
        // A null bundle leaves any arguments the fragment already has.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // Replaces whatever sits in this fragment's container, so the new screen takes its place,
        // and the back-stack entry lets Back restore this one.
        getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
    }
}
