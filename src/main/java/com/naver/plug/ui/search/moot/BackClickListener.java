/*
 * Forwards each click to the static MootSearch.onBackClick, passing the owner captured by create
 * and the clicked view unchanged.
 */
package com.naver.plug.ui.search.moot;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final MootSearch owner;

    private BackClickListener(MootSearch owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MootSearch owner) {
        return new BackClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        MootSearch.onBackClick(owner, view);
    }
}
