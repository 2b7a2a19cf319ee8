/*
 * Forwards each click to the static CafeSearch.onSearchClick with the owner captured by create and
 * the clicked view, both unchanged.
 */
package com.naver.plug.ui.search.cafe;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    private final CafeSearch owner;

    private SearchClickListener(CafeSearch owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CafeSearch owner) {
        return new SearchClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        CafeSearch.onSearchClick(owner, view);
    }
}
