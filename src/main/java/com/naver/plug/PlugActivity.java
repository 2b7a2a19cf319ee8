package com.naver.plug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.util.Pair;

import com.naver.plug.ui.search.cafe.CafeSearch;
import com.naver.plug.ui.search.moot.MootSearch;

import java.util.List;

/**
 * The plug's activity: it shows one search screen, CafeSearch or MootSearch as EXTRA_SCREEN says,
 * starting with the keyword in EXTRA_KEYWORD.
 */
public class PlugActivity extends Activity {
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_KEYWORD = "keyword";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if ("MootSearch".equals(getIntent().getStringExtra(EXTRA_SCREEN))) {
            new MootSearch(this, keyword == null ? "" : keyword);
        } else {
            new CafeSearch(this, keyword == null ? "" : keyword);
        }
    }

    public String getResString(int id) {
        return getString(id);
    }

    /**
     * A list dialog of the entries' labels; picking one runs its runnable.
     */
    public void showSelectDialog(String title, final List<Pair<String, Runnable>> entries) {
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.get(i).first;
        }
        new AlertDialog.Builder(this).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                entries.get(which).second.run();
            }
        }).show();
    }
}
