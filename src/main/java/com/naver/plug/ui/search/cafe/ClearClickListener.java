/*
 * Turns a click into a call to the static CafeSearch.onClearClick, passing the owner captured by
 * create and the clicked view unchanged.
 */
package com.naver.plug.ui.search.cafe;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    private final CafeSearch owner;

    private ClearClickListener(CafeSearch owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CafeSearch owner) {
        return new ClearClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        CafeSearch.onClearClick(owner, view);
    }
}
