/*
 * Forwards each click to the static CafeSearch.onFilterClick with the owner captured by create,
 * the only way to build one since the constructor is private.
 */
package com.naver.plug.ui.search.cafe;

import android.view.View;

final class FilterClickListener implements View.OnClickListener {
    private final CafeSearch owner;

    private FilterClickListener(CafeSearch owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CafeSearch owner) {
        return new FilterClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        CafeSearch.onFilterClick(owner, view);
    }
}
