/*
 * Tests the feedback screens. userCenter shows a pick list, and each item starts FeedbackActivity.
 * The test builds that activity from the started intent and treats the fragment in
 * android.R.id.content as the current screen. The tests cover the category problem lists and their
 * click counts, and the two-step feedback form with its input checks and image uploads. They also
 * cover the detail screen's read marking, expanding, replies and its category and account labels.
 * Server state is read back from FeedbackPart's clicks and feedbacks maps. until keeps running the
 * main looper because answers arrive asynchronously.
 */
package com.global.sdk.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.CategoryProblem;
import com.global.sdk.model.FeedbackDetailInfo;
import com.global.sdk.ui.adapter.CategoryProblemAdapter;
import com.global.sdk.ui.adapter.FeedbackMessageAdapter;
import com.teltetia.KeFuActivity;
import com.teltetia.UnityHostTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.FeedbackPart;

public class FeedbackScreensTest extends UnityHostTest {
    /**
     * The FeedbackActivity built by the last open; view and text search inside its current
     * fragment.
     */
    private Activity host;

    @After
    public void forgetUser() {
        // Config is a singleton, so a user or role set by one test would leak into the next.
        Config.getInstance().setmUser(null);
        Config.getInstance().setRoleInfo(null);
    }

    /** userCenter, then the pick's item at index: the host activity that the pick opened. */
    private void open(int index) {
        sdk.userCenter();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent and taken through setup by hand.
        host = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private Fragment shown() {
        // Fragment transactions run later on the main looper, so idle comes before the current
        // fragment is looked up.
        idle();
        return host.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: the caller's variable type picks T, and a wrong type fails with
        // ClassCastException in the caller.
        return (T) shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void until(BooleanSupplier done) throws Exception {
        // Same polling as SdkHostTest.until: at most 200 rounds of 100 ms of looper time and 50 ms
        // of sleep before the final assert.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the upload view and answers its pick with file. */
    private void pick(View upload, int requestCode, File file) {
        upload.performClick();
        // The upload view must start an activity for result, and its request code names the slot:
        // 100 and 101 for the form, 102 for the reply dialog.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // Answering RESULT_OK with the file's Uri delivers the pick back to the fragment that
        // asked.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File image(String name) throws Exception {
        // A small temp .png file; tests check only its path and name.
        File file = File.createTempFile(name, ".png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return file;
    }

    @Test
    public void pickListsTheCategoryProblemsAndTapsToggleTheAnswer() throws Exception {
        // Pick item 2 opens the Payment category, whose list loads two problems.
        open(2);
        assertEquals("Payment", text(R.id.gm_feedback_title_tv));
        final ListView list = view(R.id.category_problem_lv_list);
        until(() -> list.getAdapter().getCount() == 2);
        CategoryProblemAdapter adapter = (CategoryProblemAdapter) list.getAdapter();
        TextView title = adapter.getView(1, null, list).findViewById(R.id.gm_feedback_item_problem_tv_title);
        // Titles are numbered from 1 by list position, so item 1 reads 2.
        assertEquals("2. How do I get a refund?", title.getText().toString());
        // Tapping the first problem shows its answer and adds one to the server's click count
        // under key 3.
        final int before = FeedbackPart.clicks.getOrDefault("3", 0);
        list.performItemClick(null, 0, 0);
        View content = adapter.getView(0, null, list).findViewById(R.id.gm_feedback_item_problem_tv_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        until(() -> FeedbackPart.clicks.getOrDefault("3", 0) == before + 1);
        // A second tap on the same row hides the answer again.
        list.performItemClick(null, 0, 0);
        assertFalse(adapter.getItem(0).isShowContent());

        // Pick item 1 opens the list of three common problems.
        open(1);
        final ListView common = view(R.id.category_problem_lv_list);
        until(() -> common.getAdapter().getCount() == 3);
        Map<String, Integer> clicks = new HashMap<>(FeedbackPart.clicks);
        common.performItemClick(null, 2, 2);
        CategoryProblem game = (CategoryProblem) common.getAdapter().getItem(2);
        assertEquals("It is shown on the role's profile page.", game.getContent());
        assertTrue(game.isShowContent());
        // A common problem shows its answer but counts no click. The sleep and idle give any stray
        // request time to land before the maps are compared.
        Thread.sleep(500);
        idle();
        assertEquals(clicks, FeedbackPart.clicks);
    }

    @Test
    public void feedbackStepsCheckTheInputThenSubmitWithImagesAndShowTheDetail() throws Exception {
        Config.RoleInfo role = new Config.RoleInfo();
        role.serverName = "S1";
        role.roleName = "Hero";
        Config.getInstance().setRoleInfo(role);
        open(0);
        ((View) view(R.id.category_problem_tvbtn_feedback)).performClick();
        // Each row gives a title, a description and which hint must show. An empty title, Bug and
        // a 21-character title are refused, and so is an empty description. Each refusal keeps
        // Step 1 shown.
        String[][] bad = {{"", "d", "title"}, {"Bug", "d", "title"}, {"x".repeat(21), "d", "title"}, {"Login", "", "description"}};
        for (String[] input : bad) {
            ((TextView) view(R.id.gm_feedback_step1_edt_title)).setText(input[0]);
            ((TextView) view(R.id.gm_feedback_step1_edt_description)).setText(input[1]);
            ((View) view(R.id.gm_feedback_step1_tvbtn_next)).performClick();
            assertTrue(shown() instanceof FeedbackStep1Fragment);
            int hint = input[2].equals("title") ? R.id.gm_feedback_step1_tv_title_hint : R.id.gm_feedback_step1_tv_description_hint;
            assertEquals(input[0], View.VISIBLE, ((View) view(hint)).getVisibility());
        }
        File one = image("one");
        File two = image("two");
        // One image per upload slot; afterwards the slot's text shows the picked file's path.
        pick(view(R.id.gm_feedback_step1_uploadView1), 100, one);
        pick(view(R.id.gm_feedback_step1_uploadView2), 101, two);
        assertEquals(two.getPath(), text(R.id.gm_feedback_step1_uploadView2));
        ((TextView) view(R.id.gm_feedback_step1_edt_description)).setText("Cannot log in");
        ((View) view(R.id.gm_feedback_step1_tvbtn_next)).performClick();

        assertTrue(shown() instanceof FeedbackStep2Fragment);
        // Step 2 fills the role field from Config's role info.
        assertEquals("Hero", text(R.id.gm_feedback_step2_edt_role));
        ((Spinner) view(R.id.gm_feedback_step2_sp_category)).setSelection(2);
        ((TextView) view(R.id.gm_feedback_step2_edt_email)).setText("me@example.com");
        ((View) view(R.id.gm_feedback_step2_tvbtn_submit)).performClick();

        // Submitting moves to the new feedback's detail. Category index 2 shows as Payment, the
        // email as the account, and the server comes from the role.
        until(() -> shown() instanceof FeedbackDetailFragment && text(R.id.gm_feedback_detail_tv_title).equals("Login"));
        assertEquals("Payment", text(R.id.gm_feedback_detail_tv_category));
        assertEquals("me@example.com", text(R.id.gm_feedback_detail_tv_account));
        assertEquals("S1", text(R.id.gm_feedback_detail_tv_server));
        ListView messages = view(R.id.gm_feedback_detail_lv_message);
        FeedbackDetailInfo.ChatBean first = (FeedbackDetailInfo.ChatBean) messages.getAdapter().getItem(0);
        assertEquals("Cannot log in", first.getContent());
        assertEquals(2, first.getImg().size());
        // The first message carries the description and both images, in upload order.
        assertTrue(first.getImg().get(1).endsWith(two.getName()));
    }

    /** Submits a feedback as the screens do and shows its detail in the host; answers its id. */
    private String showDetail(String type, String email, String uid) throws Exception {
        // Sets the signed-in user, or none when uid is null, before submitting.
        Config.getInstance().setmUser(uid == null ? null : new Config.User(uid, "t", false));
        Map<String, String> fields = new HashMap<>();
        fields.put("type", type);
        fields.put("title", "Crash");
        fields.put("description", "It stops");
        fields.put("email", email);
        fields.put("uid", uid);
        final String[] id = new String[1];
        // The anonymous callback can only capture effectively final locals, so the new id is
        // passed out through a one-element array.
        GmHttpManager.submitFeedback(fields, Collections.<String>emptyList(), new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object result) {
                id[0] = ((FeedbackDetailInfo) result).getId();
            }
        });
        until(() -> id[0] != null);
        Bundle args = new Bundle();
        args.putString("feedbackId", id[0]);
        FeedbackDetailFragment detail = new FeedbackDetailFragment();
        detail.setArguments(args);
        // Replaces the current screen with the detail for that id, then waits for its title to
        // load.
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, detail).commit();
        until(() -> text(R.id.gm_feedback_detail_tv_title).equals("Crash"));
        return id[0];
    }

    private int arrow() {
        // Robolectric records which drawable resource built the arrow, so the expand state is
        // checked by resource id.
        return shadowOf(((ImageView) view(R.id.gm_feedback_detail_iv_arrow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailMarksReadExpandsRepliesAndOffersOnlineCustomerService() throws Exception {
        open(3);
        // With no email and no uid, the account label stays empty.
        final String id = showDetail("Others", "", null);
        assertEquals("", text(R.id.gm_feedback_detail_tv_account));
        // Opening the detail marks the feedback read on the server.
        until(() -> Boolean.TRUE.equals(FeedbackPart.feedbacks.get(id).get("read")));
        View rt = view(R.id.gm_feedback_detail_tvbtn_rt);
        assertEquals(View.GONE, rt.getVisibility());

        View expand = view(R.id.gm_feedback_detail_ll_expand);
        // Each tap toggles the info block, the arrow icon and the label together.
        expand.performClick();
        assertEquals(View.VISIBLE, ((View) view(R.id.gm_feedback_detail_ll_expand_info)).getVisibility());
        assertEquals(R.drawable.ic_arrow_up_blue, arrow());
        assertEquals("Hide details", text(R.id.gm_feedback_detail_tv_expand));
        expand.performClick();
        assertEquals(View.GONE, ((View) view(R.id.gm_feedback_detail_ll_expand_info)).getVisibility());
        assertEquals(R.drawable.ic_arrow_down_blue, arrow());
        assertEquals("Show details", text(R.id.gm_feedback_detail_tv_expand));

        // Marked unread again so the check after the reply shows the detail marks it read anew.
        FeedbackPart.feedbacks.get(id).put("read", false);
        ((View) view(R.id.gm_feedback_detail_llbtn_reply)).performClick();
        FeedbackReplyDialog dialog = (FeedbackReplyDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.gm_feedback_reply_edt_content)).setText("Still stops");
        pick(dialog.findViewById(R.id.gm_feedback_reply_uploadView), 102, image("shot"));
        dialog.findViewById(R.id.gm_feedback_reply_tvbtn_send).performClick();
        final ListView messages = view(R.id.gm_feedback_detail_lv_message);
        // The sent reply is appended as the second message and selected, and the dialog closes.
        until(() -> messages.getAdapter().getCount() == 2);
        FeedbackDetailInfo.ChatBean reply = ((FeedbackMessageAdapter) messages.getAdapter()).getItem(1);
        assertEquals("Still stops", reply.getContent());
        assertEquals(1, reply.getImg().size());
        assertEquals(1, messages.getSelectedItemPosition());
        assertFalse(dialog.isShowing());
        until(() -> Boolean.TRUE.equals(FeedbackPart.feedbacks.get(id).get("read")));

        // The online service button, hidden before, shows once a reply has been sent.
        assertEquals(View.VISIBLE, rt.getVisibility());
        rt.performClick();
        // The button starts KeFuActivity from the game's activity, not from the host.
        assertEquals(KeFuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsTheCategoryLabelOrTheRawTypeAndTheEmailElseTheUid() throws Exception {
        open(0);
        // The type matches a category label regardless of case, so gAmE shows as Game. With no
        // email, the account shows the uid.
        showDetail("gAmE", "", "12345");
        assertEquals("Game", text(R.id.gm_feedback_detail_tv_category));
        assertEquals("12345", text(R.id.gm_feedback_detail_tv_account));
        // A type matching no label is shown as given, and an email takes the place of the uid.
        showDetail("Refund", "a@b.c", "12345");
        assertEquals("Refund", text(R.id.gm_feedback_detail_tv_category));
        assertEquals("a@b.c", text(R.id.gm_feedback_detail_tv_account));
    }
}
