/*
 * Fetches the cafe's menu list through PlugApi.getMenus each time show() is called, then builds
 * one dialog entry per menu, whose runnable forwards that Menu to the listener. A failed fetch
 * shows the error message as a short toast and opens no dialog.
 */
package com.naver.plug.cafe.ui.articles;

import android.widget.Toast;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugActivity;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugApi;
import com.naver.plug.core.api.PlugError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cafe's menus and offers them, after "All", in a select dialog; the pick goes to the
 * listener.
 */
public class MenuSelector {
    public interface OnMenuSelectListener {
        void onMenuSelect(Menu menu);
    }

    private final PlugActivity activity;
    private final OnMenuSelectListener listener;

    public MenuSelector(PlugActivity activity, OnMenuSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        PlugApi.getMenus(activity, new PlugApi.Listener<Menu[]>() {
            @Override
            public void onResult(Menu[] menus, PlugError error) {
                if (error != null) {
                    Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Pair<String, Runnable>> entries = new ArrayList<>();
                // The first entry uses menuId 0 with the localized plug_all label, so picking it
                // selects all menus.
                entries.add(entry(new Menu(0, activity.getResString(R.string.plug_all))));
                for (Menu menu : menus) {
                    entries.add(entry(menu));
                }
                activity.showSelectDialog("Menu", entries);
            }
        });
    }

    private Pair<String, Runnable> entry(final Menu menu) {
        // The pair's label is what the dialog shows; the runnable keeps the menu, so the pick
        // passes that same object back.
        return new Pair<String, Runnable>(menu.menuName, new Runnable() {
            @Override
            public void run() {
                listener.onMenuSelect(menu);
            }
        });
    }
}
