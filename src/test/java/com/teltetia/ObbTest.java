package com.teltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient;
import com.teltetia.example.ExampleActivity;
import com.teltetia.obb.HttpDownListener;
import com.teltetia.obb.ObbMgr;
import com.teltetia.obb.OkHttpDownUtil;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

public class ObbTest extends UnityHostTest {
    /**
     * Both storage permissions, granted together in the shadow application and passed as one
     * permission result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final File CDN = StandInServer.obbDir;

    /** The game's activity, with assets that a test may replace. */
    public static class Host extends ExampleActivity {
        /**
         * Static, so a mock set by one test would reach the next; restore sets it back to null.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // With null the activity's own assets are used, among them the obb.txt in
            // src/main/assets.
            return assets != null ? assets : super.getAssets();
        }
    }

    @Override
    protected Class<? extends ExampleActivity> hostClass() {
        return Host.class;
    }

    @After
    public void restore() {
        // Both values are static and outlive the test, so each is reset after every test.
        Host.assets = null;
        StandInServer.obbDir = CDN;
    }

    private File obbFile() throws Exception {
        // The main expansion file of version code 1, at Android/obb/<package>/main.1.<package>.obb
        // under external storage as the stubbed Helpers lays it out.
        return new File(Helpers.generateSaveFileName(activity, Helpers.getExpansionAPKFileName(activity, true, 1)));
    }

    private void allowStorage() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    /** The status codes that reached the CheckObb callback, once `ends` checks have ended. */
    private List<Integer> statuses(int ends) throws Exception {
        // Asserts exactly ends checks have ended, so an extra end fails too; with ends 0 the await
        // returns at once and only asserts that no check has ended yet.
        assertEquals(ends, await("OnPluginCallback", ends).size());
        List<Integer> codes = new ArrayList<>();
        for (JSONObject status : messages("OnCheckObbCallback")) {
            codes.add(status.getInt("statusCode"));
        }
        return codes;
    }

    @Test
    public void missingObbIsDownloadedFromTheCdnAfterTheLicenceRefusalAndQueuedStatusesReplay() throws Exception {
        allowStorage();
        sdk.plugin("CheckObb", "api-key");
        await("OnPluginCallback", 1);
        // The check ran before any callback name was set, so its statuses were held back and none
        // reached the game.
        assertTrue(messages("OnCheckObbCallback").isEmpty());
        // Setting the callback sends the held statuses in order; the one end message is not sent
        // again, as the count of 1 below shows.
        sdk.setCallback("CheckObb");
        idle();
        assertEquals(List.of(1, -5, 101, 104, 0), statuses(1));
        assertEquals(1, messages("OnPluginCallback").size());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog left by the download shows 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(com.py.sdkLibrary.R.id.obb_progress)).getProgress());
        // The fetched file's MD5 must equal the trimmed text of obb.txt.
        assertEquals(ObbMgr.getFileMD5(obbFile()), new String(Files.readAllBytes(new File("src/main/assets/obb.txt").toPath())).trim());
    }

    @Test
    public void theMd5LineDecidesWhetherAnObbIsNeeded() throws Exception {
        sdk.setCallback("CheckObb");
        idle();
        Host.assets = mock(AssetManager.class);
        when(Host.assets.open("obb.txt")).thenThrow(new FileNotFoundException("obb.txt"))
                .thenReturn(new ByteArrayInputStream("\n".getBytes()));
        sdk.plugin("CheckObb", "api-key");
        await("OnPluginCallback", 1);
        sdk.plugin("CheckObb", "api-key");
        await("OnPluginCallback", 2);
        // Back to the real obb.txt, and the CDN's file copied into place, so the third check finds
        // a file to compare and also gives 0.
        Host.assets = null;
        Files.createDirectories(obbFile().getParentFile().toPath());
        Files.copy(new File(CDN, "main.1.com.teltetia-52858bbbe10bb31f181b4437a067701b.obb").toPath(), obbFile().toPath());
        sdk.plugin("CheckObb", "api-key");
        assertEquals(List.of(-3, 0, 0), statuses(3));
    }

    @Test
    public void aWrongMd5IsDownloadedAgainOnceThenFails() throws Exception {
        sdk.setCallback("CheckObb");
        idle();
        Files.createDirectories(obbFile().getParentFile().toPath());
        // A file with the wrong content is fetched again, giving the same steps as a missing file.
        Files.write(obbFile().toPath(), "damaged".getBytes());
        sdk.plugin("CheckObb", "api-key");
        assertEquals(List.of(1, -5, 101, 104, 0), statuses(1));
        Files.write(obbFile().toPath(), "damaged".getBytes());
        sdk.plugin("CheckObb", "api-key");
        // Damaged a second time, the next check adds only -7 and fetches nothing.
        assertEquals(List.of(1, -5, 101, 104, 0, -7), statuses(2));
    }

    @Test
    public void theCdnFailingThreeTimesEndsTheCheck() throws Exception {
        allowStorage();
        StandInServer.obbDir = Files.createTempDirectory("empty-cdn").toFile();
        sdk.setCallback("CheckObb");
        idle();
        sdk.plugin("CheckObb", "api-key");
        assertEquals(List.of(1, -5, 101, 101, 101, -105), statuses(1));

        // A failure whose exception has no message still ends the check.
        try (MockedConstruction<OkHttpDownUtil> cdn = mockConstruction(OkHttpDownUtil.class, (util, context) -> doAnswer(call -> {
            ((HttpDownListener) call.getArgument(2)).onFailure(null, new EOFException());
            return null;
        }).when(util).getDownRequest(any(), any(), any()))) {
            sdk.plugin("CheckObb", "api-key");
            // The second check's codes follow the first's, and this time only one 101 comes before
            // -105.
            assertEquals(List.of(1, -5, 101, 101, 101, -105, 1, -5, 101, -105), statuses(2));
        }
    }

    @Test
    public void storagePermissionIsAskedForThenGrantedOrDenied() throws Exception {
        sdk.setCallback("CheckObb");
        idle();
        sdk.plugin("CheckObb", "api-key");
        idle();
        // Without permission the check reports 2, shows a dialog and does not end.
        assertEquals(List.of(2), statuses(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button leads to a permission request with the code that
        // onRequestPermissionsResult will be given.
        assertEquals(ObbMgr.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granted in the shadow too, so what the result reports matches the permission the
        // activity now holds.
        allowStorage();
        sdk.onRequestPermissionsResult(ObbMgr.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A granted result reports 3 and then runs the whole check through to its end.
        assertEquals(List.of(2, 3, 1, -5, 101, 104, 0), statuses(1));

        sdk.onRequestPermissionsResult(ObbMgr.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denied result adds -2 and ends a second check.
        assertEquals(List.of(2, 3, 1, -5, 101, 104, 0, -2), statuses(2));
    }

    private int downloadClients() {
        // Counts the registered receivers that are download clients; other receivers are left out.
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            count += wrapper.broadcastReceiver instanceof BroadcastDownloaderClient ? 1 : 0;
        }
        return count;
    }

    @Test
    public void onStartRegistersTheDownloadClientAndOnStopUnregistersIt() {
        // Setup already ran onStart, so one client is registered; stopping the host removes it.
        assertEquals(1, downloadClients());
        host.stop();
        assertEquals(0, downloadClients());
    }

    @Test
    public void helpOpensTheSupportPage() {
        sdk.help();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // sdk.help starts KeFuActivity, which is then built from that same intent.
        assertEquals(KeFuActivity.class.getName(), started.getComponent().getClassName());
        KeFuActivity page = Robolectric.buildActivity(KeFuActivity.class, started).setup().get();
        // The first child of the content view is taken as the page's WebView, and the page it
        // loads must be https.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }
}
