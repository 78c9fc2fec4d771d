package com.prirozo.goalachiever;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

// Emits a JS event ("screenshot" or "recording") when a screen capture is
// detected WHILE THE APP IS VISIBLE. The callbacks are registered in onStart()
// and unregistered in onStop(), so captures are only reported while the app
// is in the foreground.
@CapacitorPlugin(name = "CaptureGuard")
public class CaptureGuardPlugin extends Plugin {

    private Activity.ScreenCaptureCallback shotCb;   // screenshot (API 34+)
    private Consumer<Integer> recCb;                  // screen record (API 35+)

    private void emit(String event) {
        notifyListeners(event, new JSObject());
    }

    @Override
    protected void handleOnStart() {
        Activity activity = getActivity();
        if (activity == null) return;
        Executor executor = ContextCompat.getMainExecutor(activity);

        // Screenshot detection — only ever runs while visible (registered in onStart)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && shotCb == null) {
            // The null check above keeps a repeated start without a stop from registering a second
            // callback.
            shotCb = () -> emit("screenshot");
            try {
                activity.registerScreenCaptureCallback(executor, shotCb);
            } catch (Exception e) {
                // Cleared on failure so handleOnStop skips unregistering and the next start tries
                // again.
                shotCb = null;
            }
        }

        // Screen-recording detection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && recCb == null) {
            try {
                WindowManager wm = activity.getSystemService(WindowManager.class);
                recCb = state -> {
                    // Only a change to visible is reported; a recording that stops emits nothing.
                    if (state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
                        emit("recording");
                    }
                };
                // The return value is the current state, while the callback reports only later
                // changes, so a recording already running at start is emitted here.
                int initial = wm.addScreenRecordingCallback(executor, recCb);
                if (initial == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
                    emit("recording");
                }
            } catch (Exception e) {
                recCb = null;
            }
        }
    }

    @Override
    protected void handleOnStop() {
        // Unregister as soon as we leave the foreground
        Activity activity = getActivity();
        if (activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && shotCb != null) {
            try {
                activity.unregisterScreenCaptureCallback(shotCb);
            } catch (Exception ignored) {
            }
            // Cleared even if unregistering threw, so the next start registers afresh.
            shotCb = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && recCb != null) {
            try {
                WindowManager wm = activity.getSystemService(WindowManager.class);
                wm.removeScreenRecordingCallback(recCb);
            } catch (Exception ignored) {
            }
            recCb = null;
        }
    }
}
