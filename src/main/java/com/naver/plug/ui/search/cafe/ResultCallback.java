/*
 * Receives article-list load results from ArticlesAdapter and hands the page number, response and
 * PlugError, unchanged, to the static CafeSearch.onArticlesLoaded for the captured owner.
 */
package com.naver.plug.ui.search.cafe;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.core.api.PlugError;

final class ResultCallback implements ArticlesAdapter.OnArticlesLoadListener {
    private final CafeSearch owner;

    private ResultCallback(CafeSearch owner) {
        this.owner = owner;
    }

    public static ArticlesAdapter.OnArticlesLoadListener create(CafeSearch owner) {
        return new ResultCallback(owner);
    }

    /**
     * Response and error arrive together, and onArticlesLoaded decides which one holds the
     * outcome.
     */
    @Override
    public void onArticlesLoad(int page, Responses.ArticleListResponse response, PlugError error) {
        CafeSearch.onArticlesLoaded(owner, page, response, error);
    }
}
