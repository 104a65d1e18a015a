// Stand-in for the Facebook SDK: there is no Facebook here, so showing a share reports it done to
// the registered callback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(this, callback);
    }

    public void show(ShareLinkContent content) {
        if (callbackManager != null) callbackManager.deliverSuccess(this, new Sharer.Result());
    }
}
