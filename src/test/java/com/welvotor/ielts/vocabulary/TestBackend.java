package com.welvotor.ielts.vocabulary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Sends every Ion request of the app to the local back-end stand-in, path and query kept. */
public class TestBackend {

    public static void start(Context ctx) {
        final int port = BackendServer.start();
        Ion.getDefault(ctx).configure().setAsyncHttpRequestFactory((uri, method, headers) -> new AsyncHttpRequest(
                uri.buildUpon().scheme("http").encodedAuthority("127.0.0.1:" + port).build(), method, headers));
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }
}
