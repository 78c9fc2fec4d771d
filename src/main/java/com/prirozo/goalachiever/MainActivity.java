package com.prirozo.goalachiever;

import android.os.Bundle;
import android.view.WindowManager;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register the screenshot/recording detector
        registerPlugin(CaptureGuardPlugin.class);
        // Plugins must be registered before super.onCreate builds the Capacitor bridge, or this
        // plugin is not loaded.
        super.onCreate(savedInstanceState);

        // Block screenshots, screen recording, and the recents-screen preview
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        );
    }
}
