// Stand-in for Capacitor's JSObject (see BridgeActivity): a plain JSON object.
package com.getcapacitor;

public class JSObject extends org.json.JSONObject {
}
