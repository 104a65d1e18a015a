package com.welvotor.ielts.vocabulary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.welvotor.ielts.vocabulary.db.IELTSModel;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Sends every Ion request of the app to the local back-end stand-in, path and query kept; the
 * device's media player plays whatever the app hands it.
 */
public class TestBackend {

    public static void start(Context ctx) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        forgetEarlierRequests(Ion.getDefault(ctx));
        final int port = BackendServer.start();
        Ion.getDefault(ctx).configure().setAsyncHttpRequestFactory((uri, method, headers) -> new AsyncHttpRequest(
                uri.buildUpon().scheme("http").encodedAuthority("127.0.0.1:" + port).build(), method, headers));
    }

    /**
     * Ion outlives a test. A request whose answer an earlier test did not wait for stays on its
     * in-flight list, never done (the answer was posted to that test's main looper and dropped with
     * it), and a later cancelAll() would run its callback inside another test. A new process starts
     * with that list empty.
     */
    private static void forgetEarlierRequests(Ion ion) {
        try {
            Field inFlight = Ion.class.getDeclaredField("inFlight");
            inFlight.setAccessible(true);
            ((Map<?, ?>) inFlight.get(ion)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the back end and the app as the word screens find it; returns the opened model. */
    public static IELTSModel openApp(Application app) {
        start(app);
        // The home screen stores this on every start; the screens opened directly read it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("key_startapp", "admob").commit();
        // A new process starts with this static clear; an earlier test's word edit leaves it set.
        MainActivity.is_add_new = false;
        IELTSModel model = new IELTSModel(app);
        model.createDatabase();
        model.open();
        return model;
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
