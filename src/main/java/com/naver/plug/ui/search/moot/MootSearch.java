/*
 * Builds the lounge post search screen in the plug's activity and keeps its state: query, boardId,
 * titleOnly and sortBy. Static handlers take the screen as owner. The query, board and tab
 * handlers all end in reloadPosts, which stores the query and passes it, with the board, tab and
 * sort name, to BoardPostsAdapter.load. The results return through onPostsLoaded. There is no
 * paging, and the sort reuses ArticlesAdapter.SORT_BY.
 */
package com.naver.plug.ui.search.moot;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugActivity;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.ui.board.BoardPostsAdapter;
import com.naver.plug.moot.ui.board.BoardSelector;

/**
 * The lounge post search screen, shown in the plug's activity: back, a query field, a board
 * filter, a sort button, two tabs (the query matches titles, or titles and contents) and the posts
 * found.
 */
public class MootSearch {
    final PlugActivity activity;
    /** The query of the last search. */
    String query;
    private int boardId;
    /**
     * True by default, to match the title tab that the constructor marks as selected.
     */
    private boolean titleOnly = true;
    ArticlesAdapter.SORT_BY sortBy = ArticlesAdapter.SORT_BY.NEWEST;
    private final TextView filterView;
    private final View titleTab;
    private final View allTab;
    private final BoardPostsAdapter adapter;
    private final BoardSelector boardSelector;

    public MootSearch(PlugActivity activity, String query) {
        this.activity = activity;
        activity.setContentView(R.layout.plug_moot_search);
        activity.findViewById(R.id.plug_back).setOnClickListener(BackClickListener.create(this));
        EditText editText = activity.findViewById(R.id.plug_edit);
        editText.setOnEditorActionListener(SearchEditorActionListener.create(this));
        filterView = activity.findViewById(R.id.plug_filter);
        filterView.setOnClickListener(FilterClickListener.create(this));
        TextView sortView = activity.findViewById(R.id.plug_sort);
        sortView.setOnClickListener(new SortClickListener(this, sortView));
        titleTab = activity.findViewById(R.id.plug_tab_title);
        allTab = activity.findViewById(R.id.plug_tab_all);
        titleTab.setOnClickListener(TabClickListener.create(this));
        allTab.setOnClickListener(TabClickListener.create(this));
        // Marks the title tab as the starting choice, in step with titleOnly.
        titleTab.setSelected(true);
        adapter = new BoardPostsAdapter(activity, MootPostsCallback.create(this));
        ((ListView) activity.findViewById(R.id.plug_list)).setAdapter(adapter);
        boardSelector = new BoardSelector(activity, BoardSelectListener.create(this));
        editText.setText(query);
        // A missing keyword extra arrives as "", which opens the keyboard instead of a search.
        if (query.isEmpty()) {
            editText.post(ShowKeyboardRunnable.create(this, editText));
        } else {
            // Searching at once also stores the query, so later board and tab changes reuse it.
            reloadPosts(this, query);
        }
    }

    static void onBackClick(MootSearch owner, View view) {
        // Finishing the activity closes the screen and returns to whatever started it.
        owner.activity.finish();
    }

    static boolean onEditorAction(MootSearch owner, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The field text is trimmed before it becomes the query, so input made only of
            // whitespace reaches the hint toast.
            reloadPosts(owner, textView.getText().toString().trim());
            return true;
        }
        return false;
    }

    static void showKeyboard(MootSearch owner, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    static void onFilterClick(MootSearch owner, View view) {
        owner.boardSelector.show();
    }

    static void onBoardSelected(MootSearch owner, Board board) {
        owner.boardId = board.boardId;
        owner.filterView.setText(board.boardName);
        // Reuses the stored query; before any search it is null, and the reload only shows the
        // hint.
        reloadPosts(owner, owner.query);
    }

    static void onTabClick(MootSearch owner, View view) {
        // The clicked view decides the tab: the title tab sets titleOnly, and the other registered
        // tab means titles and contents. The two setSelected calls below keep exactly one tab
        // marked.
        owner.titleOnly = view == owner.titleTab;
        owner.titleTab.setSelected(owner.titleOnly);
        owner.allTab.setSelected(!owner.titleOnly);
        reloadPosts(owner, owner.query);
    }

    /** Searches query with the board, tab and sort chosen; no query shows a hint. */
    static void reloadPosts(MootSearch owner, String query) {
        // The query is stored even when empty, so a later board or tab change also shows the hint
        // instead of searching an older query.
        owner.query = query;
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(owner.activity, R.string.plug_search_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // The adapter turns titleOnly into "title" or "all"; the sort is sent by its enum name.
        owner.adapter.load(query, owner.boardId, owner.titleOnly, owner.sortBy.name());
    }

    static void onPostsLoaded(MootSearch owner, MootResponses.MootBoardPostsResponse response, PlugError error) {
        if (error != null) {
            Toast.makeText(owner.activity, error.message, Toast.LENGTH_LONG).show();
        } else if (response.posts.isEmpty()) {
            // Unlike the cafe screen, any empty answer toasts here, because there are no later
            // pages.
            Toast.makeText(owner.activity, R.string.plug_no_results, Toast.LENGTH_SHORT).show();
        }
    }
}
