/*
 * Forwards each tab click to the static MootSearch.onTabClick with the owner captured by create
 * and the clicked view.
 */
package com.naver.plug.ui.search.moot;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    private final MootSearch owner;

    private TabClickListener(MootSearch owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MootSearch owner) {
        return new TabClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        MootSearch.onTabClick(owner, view);
    }
}
