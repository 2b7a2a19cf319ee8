/*
 * A Runnable that, each time it runs, calls CafeSearch.reloadArticles on the owner captured by
 * create.
 */
package com.naver.plug.ui.search.cafe;

final class ReloadRunnable implements Runnable {
    private final CafeSearch owner;

    private ReloadRunnable(CafeSearch owner) {
        this.owner = owner;
    }

    public static Runnable create(CafeSearch owner) {
        return new ReloadRunnable(owner);
    }

    @Override
    public void run() {
        CafeSearch.reloadArticles(owner);
    }
}
