/*
 * Offers a two-entry sort dialog for the cafe search. Choosing an entry relabels the given
 * TextView, records the order on the owner and calls CafeSearch.applySort with the owner's keyword
 * and the new order.
 */
package com.naver.plug.ui.search.cafe;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

class SortClickListener extends ViewClickListener {
    /**
     * Read and written directly: its activity supplies the labels and the dialog, and its keyword
     * and sortBy fields feed applySort.
     */
    final CafeSearch owner;
    /**
     * The button whose text is replaced by the label of the chosen entry.
     */
    final TextView textView;

    SortClickListener(CafeSearch owner, final TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public void onViewClick(View v) {
        // Each pair couples an entry's label with the Runnable to run when that entry is chosen.
        List<Pair<String, Runnable>> menu = new ArrayList<>();
        menu.add(new Pair<>(owner.activity.getResString(R.string.search_recent), new Runnable() {
            @Override
            public void run() {
                textView.setText(owner.activity.getResString(R.string.search_recent));
                // The order is stored on the owner as well as passed to applySort, so it stays set
                // after this call.
                owner.sortBy = ArticlesAdapter.SORT_BY.NEWEST;
                CafeSearch.applySort(owner, owner.keyword, owner.sortBy);
            }
        }));
        menu.add(new Pair<>(owner.activity.getResString(R.string.search_correct), new Runnable() {
            @Override
            public void run() {
                textView.setText(owner.activity.getResString(R.string.search_correct));
                owner.sortBy = ArticlesAdapter.SORT_BY.ACC;
                CafeSearch.applySort(owner, owner.keyword, owner.sortBy);
            }
        }));
        // The dialog title is the fixed literal Sort, not a string resource.
        owner.activity.showSelectDialog("Sort", menu);
    }
}
