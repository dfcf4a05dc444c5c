/*
 * Stand-in for the customised Cordova host that this app was built on (its published builds lack
 * doHandler): what a plug-in may ask of the activity that holds it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Message;

public interface CordovaInterface {
    Activity getActivity();

    /** Hands a message from a plug-in to the activity, which acts on it on its own thread. */
    void doHandler(Message msg);
}
