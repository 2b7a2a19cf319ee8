/*
 * Routes editor actions from the search field's keyboard to the static MootSearch.onEditorAction
 * for the owner captured by create.
 */
package com.naver.plug.ui.search.moot;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final MootSearch owner;

    private SearchEditorActionListener(MootSearch owner) {
        this.owner = owner;
    }

    public static TextView.OnEditorActionListener create(MootSearch owner) {
        return new SearchEditorActionListener(owner);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returns onEditorAction's answer unchanged, and for an editor action listener true means
        // the action was consumed.
        return MootSearch.onEditorAction(owner, textView, actionId, keyEvent);
    }
}
