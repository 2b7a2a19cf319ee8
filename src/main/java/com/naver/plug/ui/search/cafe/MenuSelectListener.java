/*
 * Bridges the menu selector's selection callback to the static CafeSearch.onMenuSelect, passing
 * the captured owner and the chosen Menu as received. With a private constructor, create is the
 * only way to get one.
 */
package com.naver.plug.ui.search.cafe;

import com.naver.plug.cafe.model.Menu;

final class MenuSelectListener implements com.naver.plug.cafe.ui.articles.MenuSelector.OnMenuSelectListener {
    private final CafeSearch owner;

    private MenuSelectListener(CafeSearch owner) {
        this.owner = owner;
    }

    public static com.naver.plug.cafe.ui.articles.MenuSelector.OnMenuSelectListener create(CafeSearch owner) {
        return new MenuSelectListener(owner);
    }

    @Override
    public void onMenuSelect(Menu menu) {
        CafeSearch.onMenuSelect(owner, menu);
    }
}
