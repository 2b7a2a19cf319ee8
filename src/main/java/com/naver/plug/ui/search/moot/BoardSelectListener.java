/*
 * Bridges the board selector's callback to the static MootSearch.onBoardSelected, passing the
 * captured owner and the chosen Board as received. With a private constructor, create is the only
 * way to build one.
 */
package com.naver.plug.ui.search.moot;

import com.naver.plug.moot.model.lounge.Board;

final class BoardSelectListener implements com.naver.plug.moot.ui.board.BoardSelector.OnBoardSelectListener {
    private final MootSearch owner;

    private BoardSelectListener(MootSearch owner) {
        this.owner = owner;
    }

    public static com.naver.plug.moot.ui.board.BoardSelector.OnBoardSelectListener create(MootSearch owner) {
        return new BoardSelectListener(owner);
    }

    @Override
    public void onBoardSelect(Board board) {
        MootSearch.onBoardSelected(owner, board);
    }
}
