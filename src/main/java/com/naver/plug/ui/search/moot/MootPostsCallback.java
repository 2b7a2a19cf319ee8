/*
 * Receives post-list load results from BoardPostsAdapter and hands the response and PlugError,
 * unchanged, to the static MootSearch.onPostsLoaded for the owner captured by create.
 */
package com.naver.plug.ui.search.moot;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.board.BoardPostsAdapter;

final class MootPostsCallback implements BoardPostsAdapter.OnPostsLoadListener {
    private final MootSearch owner;

    private MootPostsCallback(MootSearch owner) {
        this.owner = owner;
    }

    public static BoardPostsAdapter.OnPostsLoadListener create(MootSearch owner) {
        return new MootPostsCallback(owner);
    }

    @Override
    public void onPostsLoad(MootResponses.MootBoardPostsResponse response, PlugError error) {
        MootSearch.onPostsLoaded(owner, response, error);
    }
}
