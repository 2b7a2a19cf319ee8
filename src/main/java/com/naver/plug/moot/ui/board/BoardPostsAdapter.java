/*
 * Holds the posts of the current lounge search, fetched in a single PlugApi.searchPosts call per
 * load() with no paging. load() bumps the search counter, clears the rows at once and maps the tab
 * choice to the API's target value. The answer is applied only if no newer load() has started, and
 * it is then passed to the listener whether it succeeded or failed.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.plug.core.api.PlugApi;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a lounge post search; every result also goes to the listener.
 */
public class BoardPostsAdapter extends BaseAdapter {
    public interface OnPostsLoadListener {
        void onPostsLoad(MootResponses.MootBoardPostsResponse response, PlugError error);
    }

    private final Context context;
    private final OnPostsLoadListener listener;
    private final List<MootResponses.Post> posts = new ArrayList<>();
    /** Counts the searches, so that the answer to an earlier one is dropped. */
    private int search;

    public BoardPostsAdapter(Context context, OnPostsLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** titleOnly: the query matches titles only, else titles and contents; sort: NEWEST or ACC. */
    public void load(String query, int boardId, boolean titleOnly, String sort) {
        // The pre-increment stores the new count in the local and the field together; the callback
        // compares the two later.
        final int search = ++this.search;
        // Clearing before the request leaves the list empty while the new search is pending, and
        // it stays empty if that search fails.
        posts.clear();
        notifyDataSetChanged();
        PlugApi.searchPosts(context, query, boardId, titleOnly ? "title" : "all", sort, new PlugApi.Listener<MootResponses.MootBoardPostsResponse>() {
            @Override
            public void onResult(MootResponses.MootBoardPostsResponse response, PlugError error) {
                // Stale answers are dropped without reaching the listener, so a superseded search
                // causes no toast.
                if (search != BoardPostsAdapter.this.search) {
                    return;
                }
                if (response != null) {
                    // Rows are appended to the just-cleared list, so they replace the previous
                    // search's rows.
                    posts.addAll(response.posts);
                    notifyDataSetChanged();
                }
                listener.onPostsLoad(response, error);
            }
        });
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public MootResponses.Post getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return posts.get(position).postId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        MootResponses.Post post = posts.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(post.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(post.boardName + " · " + post.writer);
        return view;
    }
}
