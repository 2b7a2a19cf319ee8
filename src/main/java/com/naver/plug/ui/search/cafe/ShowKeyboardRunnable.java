/*
 * Defers a CafeSearch.showKeyboard call for one EditText. Create captures the owner and the field,
 * and each run makes the call with them, so the call can be queued to run later.
 */
package com.naver.plug.ui.search.cafe;

import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    private final CafeSearch owner;
    private final EditText editText;

    private ShowKeyboardRunnable(CafeSearch owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    public static Runnable create(CafeSearch owner, EditText editText) {
        return new ShowKeyboardRunnable(owner, editText);
    }

    @Override
    public void run() {
        CafeSearch.showKeyboard(owner, editText);
    }
}
