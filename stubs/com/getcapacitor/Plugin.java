// Stand-in for Capacitor's Plugin (see BridgeActivity): sends events to the web layer's listeners.
package com.getcapacitor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Plugin {
    Activity activity;
    private final Map<String, List<Consumer<JSObject>>> listeners = new HashMap<>();

    public Activity getActivity() {
        return activity;
    }

    protected void handleOnStart() {
    }

    protected void handleOnStop() {
    }

    /**
     * Takes a Java callback; in Capacitor, addListener is a plugin method the web layer calls.
     */
    public void addListener(String event, Consumer<JSObject> listener) {
        listeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
    }

    protected void notifyListeners(String event, JSObject data) {
        listeners.getOrDefault(event, List.of()).forEach(listener -> listener.accept(data));
    }
}
