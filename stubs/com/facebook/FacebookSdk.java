// Stand-in for the Facebook SDK: there is no Facebook here, so there is nothing to initialize.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
