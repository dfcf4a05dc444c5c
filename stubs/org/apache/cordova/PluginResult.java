/*
 * Stand-in for the customised Cordova host's PluginResult: a status and a message that is a
 * JSONObject, JSONArray, String, number or boolean.
 */
package org.apache.cordova;

public class PluginResult {
    public enum Status { OK, ERROR }

    private final Status status;
    private final Object message;

    public PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public Object getMessage() {
        return message;
    }
}
