/*
 * Routes editor actions from the search field's keyboard to the static CafeSearch.onEditorAction
 * for the owner captured by create.
 */
package com.naver.plug.ui.search.cafe;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final CafeSearch owner;

    private SearchEditorActionListener(CafeSearch owner) {
        this.owner = owner;
    }

    public static TextView.OnEditorActionListener create(CafeSearch owner) {
        return new SearchEditorActionListener(owner);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returns onEditorAction's answer as is, and for an editor action listener true means the
        // action was consumed.
        return CafeSearch.onEditorAction(owner, textView, actionId, keyEvent);
    }
}
