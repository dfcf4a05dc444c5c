/*
 * Stand-in for the credit SDK's listener; the SDK is a sign-in service that can't be had here.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {
    void onComplete(Bundle result);

    void onError(Bundle result);

    void onCancel();
}
