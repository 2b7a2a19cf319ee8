/*
 * Keeps the rows and paging state (page, hasNext, loading) of one cafe search at a time and
 * fetches pages through PlugApi.searchArticles. Each request captures the search counter, and its
 * answer is ignored if a newer load() has run since, so the rows of two searches never mix. An
 * accepted answer clears loading. On success it also moves page forward, stores hasNext and
 * appends the rows.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugApi;
import com.naver.plug.core.api.PlugError;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an article search. load() starts a search at page 1; the next page is asked for
 * when the list shows its last row. Every page's result also goes to the listener.
 */
public class ArticlesAdapter extends BaseAdapter {
    public enum SORT_BY { NEWEST, ACC }

    public interface OnArticlesLoadListener {
        void onArticlesLoad(int page, Responses.ArticleListResponse response, PlugError error);
    }

    private final Context context;
    private final OnArticlesLoadListener listener;
    private final List<Responses.Article> articles = new ArrayList<>();
    private String keyword;
    private int menuId;
    private SORT_BY sortBy;
    private int page;
    private boolean hasNext;
    private boolean loading;
    /** Counts the searches, so that a page of an earlier search is dropped. */
    private int search;

    public ArticlesAdapter(Context context, OnArticlesLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load(String keyword, int menuId, SORT_BY sortBy) {
        this.keyword = keyword;
        this.menuId = menuId;
        this.sortBy = sortBy;
        // Bumping the counter before clearing makes any answer still in flight for the old search
        // fail its check in onResult.
        search++;
        articles.clear();
        notifyDataSetChanged();
        loadPage(1);
    }

    private void loadPage(final int page) {
        final int search = this.search;
        // Set before the call so that getView does not ask for the same next page again while this
        // one is pending.
        loading = true;
        PlugApi.searchArticles(context, keyword, menuId, sortBy.name(), page, new PlugApi.Listener<Responses.ArticleListResponse>() {
            @Override
            public void onResult(Responses.ArticleListResponse response, PlugError error) {
                // An answer for an older search returns before touching loading, so it cannot
                // clear the flag of the current request.
                if (search != ArticlesAdapter.this.search) {
                    return;
                }
                loading = false;
                // On error, response is null: page and hasNext keep their old values and loading
                // turns false, so a failed later page is requested again the next time the last
                // row is drawn.
                if (response != null) {
                    ArticlesAdapter.this.page = page;
                    hasNext = response.hasNext;
                    articles.addAll(response.articles);
                    notifyDataSetChanged();
                }
                listener.onArticlesLoad(page, response, error);
            }
        });
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Responses.Article getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return articles.get(position).articleId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Responses.Article article = articles.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(article.subject);
        ((TextView) view.findViewById(android.R.id.text2)).setText(article.menuName + " · " + article.writer);
        // Example: after page 2 of a search with hasNext true, drawing the last row calls
        // loadPage(3); while that request is pending, loading blocks further calls.
        if (position == articles.size() - 1 && hasNext && !loading) {
            loadPage(page + 1);
        }
        return view;
    }
}
