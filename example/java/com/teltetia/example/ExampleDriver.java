package com.teltetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.teltetia.SdkHelper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Plays Unity's part: starts the stand-in server and ExampleActivity, then calls SdkHelper's
 * methods by name with string arguments, one line of example/calls.txt each ("method arg | arg"),
 * as Unity does. UnityPlayer prints every UnitySendMessage. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleDriver {
    @Test
    public void play() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The player has allowed storage access, which the OBB check asks for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split(" ", 2);
            String[] args = words.length > 1 ? words[1].split("\\|", -1) : new String[0];
            System.out.println("> " + line);
            call(activity, words[0], args);
            // Let the answers arrive: OkHttp's threads, and the main looper's posted work.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }
    }

    private static void call(Activity activity, String name, String[] args) throws Exception {
        for (Method method : SdkHelper.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean takesActivity = types.length > 0 && types[0] == Activity.class;
            if (method.getName().equals(name) && types.length == args.length + (takesActivity ? 1 : 0)) {
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == Activity.class ? activity : args[next++].trim();
                }
                method.invoke(SdkHelper.getInstance(), values);
                return;
            }
        }
        System.out.println("no SdkHelper." + name + " with " + args.length + " string arguments");
    }
}
