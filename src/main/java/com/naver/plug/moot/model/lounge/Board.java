package com.naver.plug.moot.model.lounge;

/**
 * A board of the lounge; boardId 0 stands for all boards.
 */
public class Board {
    public int boardId;
    public String boardName;

    public Board(int boardId, String boardName) {
        this.boardId = boardId;
        this.boardName = boardName;
    }
}
