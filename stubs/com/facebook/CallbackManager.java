// Stand-in for the Facebook SDK: holds the callbacks registered for sign-in and share and hands
// each its result on the main thread, as the real flow does after its activity result.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Object, FacebookCallback<?>> callbacks = new HashMap<>();

    public void registerCallback(Object source, FacebookCallback<?> callback) {
        callbacks.put(source, callback);
    }

    @SuppressWarnings("unchecked")
    public <T> void deliverSuccess(Object source, final T result) {
        final FacebookCallback<T> callback = (FacebookCallback<T>) callbacks.get(source);
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
