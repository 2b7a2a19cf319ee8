/*
 * Requests the lounge's boards from PlugApi.getBoards each time show() runs and turns them into
 * dialog entries, whose runnables pass the chosen Board to the listener. On failure the error
 * message is toasted and no dialog appears.
 */
package com.naver.plug.moot.ui.board;

import android.widget.Toast;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugActivity;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.core.api.PlugApi;
import com.naver.plug.core.api.PlugError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the lounge's boards and offers them, after "All", in a select dialog; the pick goes to the
 * listener.
 */
public class BoardSelector {
    public interface OnBoardSelectListener {
        void onBoardSelect(Board board);
    }

    private final PlugActivity activity;
    private final OnBoardSelectListener listener;

    public BoardSelector(PlugActivity activity, OnBoardSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        PlugApi.getBoards(activity, new PlugApi.Listener<Board[]>() {
            @Override
            public void onResult(Board[] boards, PlugError error) {
                if (error != null) {
                    Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Pair<String, Runnable>> entries = new ArrayList<>();
                // The first entry is boardId 0 with the localized plug_all label, which stands for
                // every board.
                entries.add(entry(new Board(0, activity.getResString(R.string.plug_all))));
                // The server's boards follow the All entry in the order they arrived.
                for (Board board : boards) {
                    entries.add(entry(board));
                }
                activity.showSelectDialog("Board", entries);
            }
        });
    }

    private Pair<String, Runnable> entry(final Board board) {
        // Each runnable captures its own board, so the dialog's click index maps back to that
        // Board object.
        return new Pair<String, Runnable>(board.boardName, new Runnable() {
            @Override
            public void run() {
                listener.onBoardSelect(board);
            }
        });
    }
}
