/*
 * Checks that the launcher opens MainActivity with its window secured and the CaptureGuard plugin
 * loaded, and that the plugin reports screenshots and screen recordings to the web layer only
 * while the activity is started. Each listener that launch adds writes its event name into the
 * shared events list, which the tests compare with the expected sequence. The screenshot and
 * recording helpers call the system's callback objects through private fields, then run the main
 * looper, so any reports the app posts to the main thread arrive before the assertions.
 */
package com.prirozo.goalachiever;

import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.IScreenCaptureObserver;
import android.content.Intent;
import android.os.Looper;
import android.view.ScreenRecordingCallbacks;
import android.view.WindowManager;
import android.window.IScreenRecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so the list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    // Created from the manifest's launcher entry, with the web layer listening; not yet started.
    private ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.prirozo.goalachiever");
        // This also checks that the manifest's launcher entry names MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, intent).create();
        for (String event : List.of("screenshot", "recording")) {
            // Plugins exist only after create(), so the listeners are added before start and catch
            // every event from the first start on.
            app.get().getPlugin("CaptureGuard").addListener(event, data -> events.add(event));
        }
        return app;
    }

    // What the system server calls on a screenshot of the activity.
    private static void screenshot(MainActivity activity) throws Exception {
        Object handler = ReflectionHelpers.getField(activity, "mScreenCaptureCallbackHandler");
        ReflectionHelpers.<IScreenCaptureObserver>getField(handler, "mObserver").onScreenCaptured();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the system server calls when a screen recording starts or stops showing the app.
    private static void recording(boolean visible) throws Exception {
        Object callbacks = ReflectionHelpers.getStaticField(ScreenRecordingCallbacks.class, "sInstance");
        ReflectionHelpers.<IScreenRecordingCallback>getField(callbacks, "mCallbackNotifier")
            .onScreenRecordingStateChanged(visible);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsSecuredActivityWithCaptureGuard() {
        MainActivity activity = launch().start().resume().get();
        // Masking leaves FLAG_SECURE only if that bit is set, so this fails on a window without
        // it.
        assertEquals(FLAG_SECURE, activity.getWindow().getAttributes().flags & FLAG_SECURE);
        assertNotNull(activity.getPlugin("CaptureGuard"));
    }

    @Test
    public void screenshotsReportedOnlyWhileVisible() throws Exception {
        ActivityController<MainActivity> app = launch().start().resume();
        screenshot(app.get());
        app.start(); // a second start without a stop
        screenshot(app.get());
        app.pause().stop();
        screenshot(app.get());
        app.start().resume();
        screenshot(app.get());
        // Trace: the resumed screenshot and the one after the repeated start each give exactly one
        // event, the one while stopped gives none, and the one after the restart gives the third.
        assertEquals(List.of("screenshot", "screenshot", "screenshot"), events);
    }

    @Test
    public void recordingsReportedOnlyWhileVisible() throws Exception {
        // The test's own callback keeps the recording state, so that one runs as the app starts.
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        Consumer<Integer> own = state -> { };
        // Runnable::run as the executor runs the callback at once on the calling thread.
        wm.addScreenRecordingCallback(Runnable::run, own);
        // The recording is already visible when the app launches, so its start alone must give one
        // event.
        recording(true);
        ActivityController<MainActivity> app = launch().start().resume();
        // This single entry comes from the recording that was already running before launch.
        assertEquals(List.of("recording"), events);
        recording(false);
        recording(true);
        app.pause().stop();
        recording(false);
        recording(true);
        // Two events in total: one from the recording running at launch and one from the change at
        // 88 and 89 while started; the changes at 91 and 92, while stopped, give none.
        assertEquals(List.of("recording", "recording"), events);
        // The state outlives the test; with no callback left, it starts afresh.
        recording(false);
        wm.removeScreenRecordingCallback(own);
    }
}
