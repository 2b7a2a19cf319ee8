/*
 * Builds the cafe search screen inside the plug's activity and holds its search state: keyword,
 * menuId and sortBy. The static handlers each take the screen as owner. Those that change the
 * state end in reloadArticles, which passes all three to ArticlesAdapter.load, and the adapter's
 * results come back to onArticlesLoaded. The constructor sets the layout and finds every view
 * before wiring any listener, because each handler uses those view fields.
 */
package com.naver.plug.ui.search.cafe;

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
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.articles.MenuSelector;
import com.naver.plug.core.api.PlugError;

/**
 * The cafe article search screen, shown in the plug's activity: a keyword field with clear and
 * search buttons, a menu filter, a sort button, and the paged list of the articles found.
 */
public class CafeSearch {
    final PlugActivity activity;
    /** The keyword of the last search. */
    String keyword;
    /**
     * Starts at NEWEST; applySort replaces it and searches again.
     */
    ArticlesAdapter.SORT_BY sortBy = ArticlesAdapter.SORT_BY.NEWEST;
    /**
     * Stays 0 until a menu is picked, which matches the All entry of the menu dialog.
     */
    private int menuId;
    private final EditText editText;
    private final TextView filterView;
    private final ArticlesAdapter adapter;
    private final MenuSelector menuSelector;

    public CafeSearch(PlugActivity activity, String keyword) {
        this.activity = activity;
        // setContentView must come first, or the findViewById calls below would return null.
        activity.setContentView(R.layout.plug_cafe_search);
        editText = activity.findViewById(R.id.plug_edit);
        editText.setOnEditorActionListener(SearchEditorActionListener.create(this));
        activity.findViewById(R.id.plug_clear).setOnClickListener(ClearClickListener.create(this));
        activity.findViewById(R.id.plug_search).setOnClickListener(SearchClickListener.create(this));
        filterView = activity.findViewById(R.id.plug_filter);
        filterView.setOnClickListener(FilterClickListener.create(this));
        TextView sortView = activity.findViewById(R.id.plug_sort);
        sortView.setOnClickListener(new SortClickListener(this, sortView));
        adapter = new ArticlesAdapter(activity, ResultCallback.create(this));
        ((ListView) activity.findViewById(R.id.plug_list)).setAdapter(adapter);
        menuSelector = new MenuSelector(activity, MenuSelectListener.create(this));
        editText.setText(keyword);
        // An empty keyword (the activity passes "" for a missing extra) opens the keyboard instead
        // of running a search that would only toast the hint.
        if (keyword.isEmpty()) {
            editText.post(ShowKeyboardRunnable.create(this, editText));
        } else {
            onSearchClick(this, editText);
        }
    }

    static void onSearchClick(CafeSearch owner, View view) {
        // The keyword is read from the field and trimmed each time, so "  cat " searches "cat",
        // and a blank field reaches the hint toast in reloadArticles.
        owner.keyword = owner.editText.getText().toString().trim();
        reloadArticles(owner);
    }

    static boolean onEditorAction(CafeSearch owner, TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME search action is consumed; returning false lets the editor handle other
        // actions itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchClick(owner, textView);
            return true;
        }
        return false;
    }

    static void onClearClick(CafeSearch owner, View view) {
        // Clearing empties only the field; the keyword field keeps the last searched text until
        // the next search.
        owner.editText.setText("");
        owner.editText.post(ShowKeyboardRunnable.create(owner, owner.editText));
    }

    static void showKeyboard(CafeSearch owner, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    static void onFilterClick(CafeSearch owner, View view) {
        owner.menuSelector.show();
    }

    static void onMenuSelect(CafeSearch owner, Menu menu) {
        owner.menuId = menu.menuId;
        owner.filterView.setText(menu.menuName);
        // Searches once the dialog has gone.
        owner.filterView.post(ReloadRunnable.create(owner));
    }

    static void applySort(CafeSearch owner, String keyword, ArticlesAdapter.SORT_BY sortBy) {
        // The keyword argument replaces the stored one before the reload, so the caller decides
        // which text the sorted search uses.
        owner.keyword = keyword;
        owner.sortBy = sortBy;
        reloadArticles(owner);
    }

    /** Searches the keyword from page 1 with the menu and sort chosen; no keyword shows a hint. */
    static void reloadArticles(CafeSearch owner) {
        // TextUtils.isEmpty also covers null, which is the keyword's value before any search has
        // run.
        if (TextUtils.isEmpty(owner.keyword)) {
            Toast.makeText(owner.activity, R.string.plug_search_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        owner.adapter.load(owner.keyword, owner.menuId, owner.sortBy);
    }

    static void onArticlesLoaded(CafeSearch owner, int page, Responses.ArticleListResponse response, PlugError error) {
        if (error != null) {
            Toast.makeText(owner.activity, error.message, Toast.LENGTH_LONG).show();
        } else if (page == 1 && response.articles.isEmpty()) {
            // Reached only for an empty page 1 without an error; an empty later page shows
            // nothing.
            Toast.makeText(owner.activity, R.string.plug_no_results, Toast.LENGTH_SHORT).show();
        }
    }
}
