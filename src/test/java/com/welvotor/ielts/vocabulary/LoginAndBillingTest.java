/*
 * Robolectric tests for login and logout from the home screen, the go-premium path without a
 * billing store, and the score shown on the result screen. Each test starts the test backend
 * first. Login waits until the login activity finishes, then checks the stored prefs and the home
 * tile after a pause and resume. The billing and result tests let the main looper run for a fixed
 * time so delayed work settles before the assertions.
 */
package com.welvotor.ielts.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginAndBillingTest {

    @Before
    public void setUp() {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the displayed text of a TextView in the given activity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The home tile opens the login, the server's token is stored, logout clears it. */
    @Test
    public void loginFromHomeStoresTokenAndLogoutClearsIt() {
        ActivityController<IELTSActivity> home = Robolectric.buildActivity(IELTSActivity.class).setup();
        assertEquals("Login", text(home.get(), R.id.tvUserWords));
        home.get().findViewById(R.id.userWords).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // Pressing this login button obtains a token from the backend; the login activity then
        // finishes itself.
        login.findViewById(R.id.login_facebook).performClick();
        // The wait ends once the login screen is finishing, which is when the token and user id
        // are expected to be stored.
        TestBackend.waitFor(login::isFinishing);
        assertFalse(TrungstormsixHelper.getStringPref("api_token", "").isEmpty());
        assertFalse(TrungstormsixHelper.getStringPref("user_id", "").isEmpty());
        // Pausing and resuming makes the home screen read the new token and relabel the tile.
        home.pause().resume();
        assertEquals("Word List!", text(home.get(), R.id.tvUserWords));

        shadowOf(home.get()).clickMenuItem(R.id.login);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the logout work posted by the dialog button has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", TrungstormsixHelper.getStringPref("api_token", ""));
        // Logout clears the stored name as well as the token.
        assertEquals("", TrungstormsixHelper.getStringPref("name", ""));
        assertEquals("Login", text(home.get(), R.id.tvUserWords));
    }

    /** Without a store the purchase check answers unpaid; go premium leaves the app locked. */
    @Test
    public void goPremiumLeavesTheAppUnpaid() {
        IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        // Two seconds of looper time let the delayed purchase check answer before the premium
        // button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(home).clickMenuItem(R.id.gopro);
        home.findViewById(R.id.go_premium).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(new TrungstormsixHelper(home).isProVersion());
        // Still unpaid, so the go-premium button stays visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.go_premium).getVisibility());
        // The banner area is there for the unpaid app, and the ad in it is left empty
        android.view.ViewGroup ads = home.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner container holds one ad view that has no content of its own.
        assertEquals(1, ads.getChildCount());
        assertEquals(0, ((android.view.ViewGroup) ads.getChildAt(0)).getChildCount());
    }

    /** The result screen's arc label settles on the score; 2 of 3 truncates to 66. */
    @Test
    public void resultArcsShowTheScore() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        // With 3 questions and 2 correct, 2 * 100 / 3 = 66.67, which truncates to 66, and mistakes
        // are 3 - 2 = 1.
        i.putExtra("total", 3);
        i.putExtra("correct", 2);
        i.putExtra("title", "Academic - Environment");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, i).setup().get();
        // Three seconds let the arc animation reach its final value before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("66%", text(result, R.id.result));
        // The label takes the reading colour once the score is shown.
        assertEquals(ContextCompat.getColor(result, R.color.reading_color), ((TextView) result.findViewById(R.id.result)).getCurrentTextColor());
        assertEquals("1", text(result, R.id.mistake));
    }
}
