/*
 * Shows the list of common problems for one feedback category and links on to the feedback form.
 * onCreateContentView reads the category title and type from the fragment arguments and starts a
 * network query. The query's callback fills the list adapter that onActivityCreated builds and
 * attaches. Tapping a row expands or collapses its answer and, outside the "Game" category,
 * reports the tap to the server. The feedback button opens the first feedback step.
 */
package com.global.sdk.ui.feedback;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.CategoryProblem;
import com.global.sdk.model.CommonProblemsSecondInfo;
import com.global.sdk.ui.adapter.CategoryProblemAdapter;
import com.global.sdk.ui.login.BaseTitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: provide to show category problems ui
 */
public class CategoryProblemFragment extends BaseTitleFragment implements View.OnClickListener {

    private static final String TAG = CategoryProblemFragment.class.getSimpleName();

    private ListView lvCommonProblems;
    private CategoryProblemAdapter adapter;
    private TextView tvbtnFeedback;

    /**
     * Both come from the arguments "title" and "type" and stay null when no arguments are passed.
     * A null type goes to the non-Game branch of queryProblem.
     */
    private String title;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_category_problem, null, false);
        lvCommonProblems = view.findViewById(R.id.category_problem_lv_list);
        tvbtnFeedback = view.findViewById(R.id.category_problem_tvbtn_feedback);

        Config.getInstance().isOnlineCustomerOpen();

        Bundle bundle = getArguments();
        if(bundle != null){
            title = bundle.getString("title");
            type = bundle.getString("type");
        }
        // The query starts here, but the adapter its callbacks fill is only created later, in
        // onActivityCreated.
        queryProblem(type);
        return view;
    }

    private void queryProblem(String type) {
        // Only the exact, case-sensitive string "Game" selects the question-list endpoint. Any
        // other value, null included, is sent as the category to getCategoryProblem.
        if("Game".equals(type)){
            GmHttpManager.getQuestionCommentSecond("-1", "", new HttpRequestCallback(){
                @Override
                public void onSuccessObj(Object result) {
                    super.onSuccessObj(result);
                    CommonProblemsSecondInfo info = (CommonProblemsSecondInfo) result;
                    List<CategoryProblem> problems = new ArrayList<>();
                    for (CommonProblemsSecondInfo.QuestionListBean listBean : info.getQuestionList()) {
                        // Each question's content becomes the title and its reply the body. Every
                        // Game item gets id 1, so ids here do not tell items apart.
                        problems.add(new CategoryProblem(listBean.getContent(), listBean.getReply(), 1));
                    }
                    adapter.setDataList(problems);
                }
            });
        }else{
            GmHttpManager.getCategoryProblem(type, new HttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.i(TAG, "queryProblem success:" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // optJSONArray returns null when "data" is missing or is not an array.
                        // data.length() then throws, the catch below swallows the error, and the
                        // list keeps its previous contents.
                        JSONArray data = json.optJSONArray("data");
                        List<CategoryProblem> problems = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.optJSONObject(i);
                            if (jsonObject != null) {
                                // Missing fields fall back to the org.json defaults, 0 from optInt
                                // and an empty string from optString. A record {"title":"Login"}
                                // therefore yields id 0, title "Login" and content "".
                                int id = jsonObject.optInt("id");
                                String title = jsonObject.optString("title");
                                String content = jsonObject.optString("content");
                                problems.add(new CategoryProblem(title, content, id));
                            }
                        }
                        adapter.setDataList(problems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String result) {
                    super.onFail(result);
                    Log.i(TAG, "queryProblem fail:" + result);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new CategoryProblemAdapter(baseActivity);
        adapter.setNeedNumber(true);
        lvCommonProblems.setAdapter(adapter);

        setTitleText(title);
        setTitleRightIcoVisible(false);

        tvbtnFeedback.setOnClickListener(this);

        lvCommonProblems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryProblem item = (CategoryProblem) parent.getAdapter().getItem(position);

                // The toggle changes the item object itself, so the expanded state lives in the
                // data list until setDataList replaces it.
                item.setShowContent(!item.isShowContent());
                adapter.notifyDataSetChanged();
                // Taps are reported only outside the Game category, with the item's id sent as a
                // string: id 42 is sent as "42". The empty callback discards the response.
                if (!"Game".equalsIgnoreCase(type)) {
                    GmHttpManager.faqClick("" + item.getId(), new HttpRequestCallback());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tvbtnFeedback.getId()) {
            // Replaces this list with the first step of the feedback form.
            redirectFragment(new FeedbackStep1Fragment());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
