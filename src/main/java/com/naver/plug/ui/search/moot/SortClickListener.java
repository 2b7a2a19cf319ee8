/*
 * Drives sorting for the moot post search, storing the order as the cafe ArticlesAdapter.SORT_BY
 * values NEWEST or ACC.
 */
package com.naver.plug.ui.search.moot;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a two-entry sort dialog. Picking an entry relabels the sort button, stores the chosen order
 * on the owner and reloads posts for the owner's current query.
 */
class SortClickListener extends ViewClickListener {
    /**
     * Its activity supplies the labels and the dialog, its query is passed to reloadPosts, and its
     * sortBy receives the chosen order.
     */
    final MootSearch owner;
    /**
     * Its text is replaced with the chosen entry's label, taken from the same string resource as
     * the dialog entry.
     */
    final TextView textView;

    SortClickListener(MootSearch owner, final TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public void onViewClick(View v) {
        List<Pair<String, Runnable>> menu = new ArrayList<>();

        menu.add(new Pair<>(owner.activity.getResString(R.string.search_recent), new Runnable() {
            @Override
            public void run() {
                textView.setText(owner.activity.getResString(R.string.search_recent));
                // Stored before reloadPosts runs, because that call's arguments carry only the
                // query and not the order.
                owner.sortBy = ArticlesAdapter.SORT_BY.NEWEST;
                MootSearch.reloadPosts(owner, owner.query);
            }
        }));

        menu.add(new Pair<>(owner.activity.getResString(R.string.search_correct), new Runnable() {
            @Override
            public void run() {
                textView.setText(owner.activity.getResString(R.string.search_correct));
                owner.sortBy = ArticlesAdapter.SORT_BY.ACC;
                MootSearch.reloadPosts(owner, owner.query);
            }
        }));

        // The dialog title is the fixed literal Sort, not a string resource.
        owner.activity.showSelectDialog("Sort", menu);
    }
}
