/*
 * Defers a MootSearch.showKeyboard call for one EditText. Create captures the owner and the field,
 * and each run makes the call with them, so the call can be queued to run later.
 */
package com.naver.plug.ui.search.moot;

import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    private final MootSearch owner;
    private final EditText editText;

    private ShowKeyboardRunnable(MootSearch owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    public static Runnable create(MootSearch owner, EditText editText) {
        return new ShowKeyboardRunnable(owner, editText);
    }

    @Override
    public void run() {
        MootSearch.showKeyboard(owner, editText);
    }
}
