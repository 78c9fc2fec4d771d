// Stand-in for Capacitor's BridgeActivity: Capacitor, the web layer's host, is not served as a Maven
// library. This one builds the bridge of plugins, with no WebView, and passes the lifecycle on.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        registered.add(pluginClass);
    }

    // The bridge holds the plugins registered so far; one registered later is not loaded.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : registered) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.activity = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void onStart() {
        super.onStart();
        plugins.values().forEach(Plugin::handleOnStart);
    }

    @Override
    public void onStop() {
        super.onStop();
        plugins.values().forEach(Plugin::handleOnStop);
    }
}
