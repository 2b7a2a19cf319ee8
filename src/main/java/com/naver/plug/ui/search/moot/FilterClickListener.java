/*
 * Forwards each click to the static MootSearch.onFilterClick with the owner captured by create,
 * the only way to build one since the constructor is private.
 */
package com.naver.plug.ui.search.moot;

import android.view.View;

final class FilterClickListener implements View.OnClickListener {
    private final MootSearch owner;

    private FilterClickListener(MootSearch owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MootSearch owner) {
        return new FilterClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        MootSearch.onFilterClick(owner, view);
    }
}
