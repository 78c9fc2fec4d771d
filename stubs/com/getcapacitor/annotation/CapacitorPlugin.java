// Stand-in for Capacitor's plugin annotation (see BridgeActivity).
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Kept at run time: the bridge reads the name the web layer reaches the plugin by.
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    String name();
}
