/*
 * Drives the search screen the way Unity does: each test calls SdkHelper.plugin with a search type
 * and keyword, builds PlugActivity from the intent that the host activity then started, and checks
 * the rows, dialogs and toasts shown for the "CafeSearch" and "MootSearch" types. Rows do not
 * appear at once, so every count is read through until or loaded, which move the main looper's
 * clock on until a condition holds. open has to run before any other helper, since they all read
 * their views from plug. UnityHostTest gives each test a fresh host activity and SdkHelper.
 */
package com.naver.plug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.moot.api.response.MootResponses;
import com.teltetia.UnityHostTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlugSearchTest extends UnityHostTest {
    /**
     * The screen under test, set only by open; null until then, so each test opens it first.
     */
    private PlugActivity plug;

    /** Opens the screen as Unity does, through SdkHelper.plugin. */
    private void open(String type, String keyword) throws Exception {
        sdk.plugin(type, keyword);
        // The plugin call has to answer OnPluginCallback with code 0 before the screen is looked
        // for; await waits for that one message.
        assertEquals(0, await("OnPluginCallback", 1).get(0).getInt("code"));
        // Takes the intent the plugin call started, with its type and keyword, and setup() runs
        // the new activity through create, start and resume.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        plug = Robolectric.buildActivity(PlugActivity.class, intent).setup().get();
    }

    /**
     * Polls at most 100 rounds, each moving the main looper on by 100 ms and sleeping 30 ms of
     * real time so background loads can post back; the final assert fails the test if the
     * condition never held.
     */
    private static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private ListAdapter rows() {
        // Reads the adapter on each call instead of keeping one, so a row count always comes from
        // what the list shows now.
        return ((ListView) plug.findViewById(R.id.plug_list)).getAdapter();
    }

    private int loaded() throws Exception {
        // Returns as soon as any row exists, so for a second search the new count is only seen if
        // the screen emptied the list when that search began; the later asserts of 1, 6 and 3 rows
        // depend on this.
        until(() -> rows().getCount() > 0);
        return rows().getCount();
    }

    private TextView view(int id) {
        return plug.findViewById(id);
    }

    private Responses.Article article(int i) {
        // The cast holds only for cafe searches; moot rows are read through post.
        return (Responses.Article) rows().getItem(i);
    }

    /** Clicks the view, then picks the entry of the select dialog that it opens. */
    private void pick(int id, String[] labels, int which) throws Exception {
        // Clears the recorded dialog first, so the wait below cannot pick up a dialog left by an
        // earlier pick.
        ShadowAlertDialog.reset();
        view(id).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The labels must match in number and order before item which is clicked; idle then runs
        // the click's handlers.
        assertArrayEquals(labels, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(which);
        idle();
    }

    @Test
    public void cafeSearchesByButtonOrKeyboardAndNeedsAKeyword() throws Exception {
        open("CafeSearch", "");
        EditText edit = plug.findViewById(R.id.plug_edit);
        edit.setText("dragon");
        view(R.id.plug_search).performClick();
        assertEquals(10, loaded());
        assertEquals("Dragon raid party", article(0).subject);

        edit.setText("CASTLE");
        // Sends the keyboard's search action; "CASTLE" finding "Castle painting" shows the match
        // ignores case.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, loaded());
        assertEquals("Castle painting", article(0).subject);

        // A single space counts as no keyword: the toast appears and the 1 row from the last
        // search stays.
        edit.setText(" ");
        view(R.id.plug_search).performClick();
        idle();
        assertEquals("Enter a search word.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().getCount());
    }

    @Test
    public void cafeSortAndMenuFilterSearchAgain() throws Exception {
        open("CafeSearch", "dragon");
        loaded();
        // Index 1 is "Accuracy"; the search runs again and the title repeating "dragon" most comes
        // first.
        pick(R.id.plug_sort, new String[]{"Recent", "Accuracy"}, 1);
        assertEquals("Accuracy", view(R.id.plug_sort).getText().toString());
        loaded();
        assertEquals("Dragon dragon dragon: all dragon drops", article(0).subject);

        // Index 3 picks "Guides", and each of the 6 rows has menuId 3, matching the index counted
        // from "All" at 0.
        pick(R.id.plug_filter, new String[]{"All", "Notices", "Free Board", "Guides", "Fan Art"}, 3);
        assertEquals("Guides", view(R.id.plug_filter).getText().toString());
        assertEquals(6, loaded());
        for (int i = 0; i < 6; i++) {
            assertEquals(3, article(i).menuId);
        }
    }

    @Test
    public void cafeLoadsTheNextPageAtTheListEnd() throws Exception {
        open("CafeSearch", "dragon");
        assertEquals(10, loaded());
        ((ListView) plug.findViewById(R.id.plug_list)).setSelection(9);
        until(() -> rows().getCount() == 17);
        assertEquals("Dragon raid guide for beginners", article(16).subject);
    }

    @Test
    public void cafeClearShowsTheKeyboardAndErrorsAreShown() throws Exception {
        // The keyword has 55 characters, over the limit of 40, so the screen loads nothing and
        // only the toast comes back.
        open("CafeSearch", "a search word that is much longer than forty characters");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The search word is too long (40 characters at most).", ShadowToast.getTextOfLatestToast());

        // Clearing empties the edit and shows the soft keyboard again for a new word.
        view(R.id.plug_clear).performClick();
        idle();
        assertEquals("", view(R.id.plug_edit).getText().toString());
        assertTrue(shadowOf(plug.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    private MootResponses.Post post(int i) {
        return (MootResponses.Post) rows().getItem(i);
    }

    @Test
    public void mootSearchesFiltersByBoardAndSwitchesTabs() throws Exception {
        open("MootSearch", "potion");
        // The first load gives 3 posts, the same count that the title tab gives again below.
        assertEquals(3, loaded());
        view(R.id.plug_tab_all).performClick();
        assertEquals(5, loaded());
        assertEquals("Fast leveling", post(1).title);
        view(R.id.plug_tab_title).performClick();
        assertEquals(3, loaded());

        pick(R.id.plug_filter, new String[]{"All", "Free Talk", "Tips", "Bug Reports"}, 3);
        assertEquals("Bug Reports", view(R.id.plug_filter).getText().toString());
        assertEquals(1, loaded());
        assertEquals("Potion bug", post(0).title);
    }

    @Test
    public void mootSortReordersThePostsAndBackCloses() throws Exception {
        open("MootSearch", "potion");
        view(R.id.plug_tab_all).performClick();
        assertEquals(5, loaded());
        assertEquals("Fast leveling", post(1).title);
        // Under "Accuracy" "Potion bug" moves to index 1, where "Fast leveling" stood under
        // "Recent".
        pick(R.id.plug_sort, new String[]{"Recent", "Accuracy"}, 1);
        assertEquals("Accuracy", view(R.id.plug_sort).getText().toString());
        assertEquals(5, loaded());
        assertEquals("Potion bug", post(1).title);

        // Back only finishes the screen; nothing else is checked.
        view(R.id.plug_back).performClick();
        assertTrue(plug.isFinishing());
    }
}
