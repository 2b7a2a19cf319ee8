package com.teltetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltetia.example.ExampleActivity;
import com.teltetia.obb.ObbMgr;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Plays Unity's part as the example does: a fresh ExampleActivity and SdkHelper each test, with
 * initSdk("GameRoot") made; UnitySendMessage calls are read back from the "Unity" log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHostTest {
    protected ActivityController<? extends ExampleActivity> host;
    protected ExampleActivity activity;
    protected SdkHelper sdk;

    /** The game's activity class that the test plays. */
    protected Class<? extends ExampleActivity> hostClass() {
        return ExampleActivity.class;
    }

    @Before
    public void startHost() throws Exception {
        // The singletons outlive a test in Robolectric's sandbox; each test starts from none.
        clear(SdkHelper.class, "_instance");
        clear(ObbMgr.class, "sObbMgr");
        StandInServer.start();
        ShadowLog.clear();
        host = Robolectric.buildActivity(hostClass()).setup();
        activity = host.get();
        sdk = SdkHelper.getInstance();
        sdk.initSdk(activity, "GameRoot");
        idle();
    }

    protected static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON of every message sent to GameRoot's method so far. */
    protected static List<JSONObject> messages(String method) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            String prefix = "GameRoot." + method + "(";
            if (item.msg.startsWith(prefix)) {
                String json = item.msg.substring(prefix.length(), item.msg.length() - 1);
                found.add(new JSONObject(json.equals("null") ? "{}" : json));
            }
        }
        return found;
    }

    /**
     * Runs the main looper, moving its clock on, until method has had count messages (10 s at
     * most), and returns them.
     */
    protected static List<JSONObject> await(String method, int count) throws Exception {
        for (int i = 0; i < 200 && messages(method).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return messages(method);
    }
}
