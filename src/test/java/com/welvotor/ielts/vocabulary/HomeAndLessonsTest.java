/*
 * Robolectric tests for the home hub and the lesson screens. They cover the tiles and the intents
 * they start, the toolbar menu, and the random back-press outcomes: the promo popup, the rate
 * prompt or a plain exit. They also check lesson lists and pages. Before each test the backend
 * starts. State is set up through the package-named shared preferences or by taking the network
 * away, then an activity is built and its next started intent or latest dialog is inspected.
 */
package com.welvotor.ielts.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.WebViewBase;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.view.PlayAudioView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The home hub, the lessons and the share, rate, mail and store intents. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndLessonsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
    }

    /**
     * Clicks a view and returns the intent it started, or null when it started nothing;
     * Robolectric removes the intent from its queue, so each call sees only new starts.
     */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks a dialog button and drains the main looper so the button's posted work finishes
     * before any assertion.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Writes to the preferences file named after the package; commit is synchronous, so an
     * activity built right after reads the value.
     */
    private void prefs(String key, int value) {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * A null active network makes the app's connectivity check report no connection.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        ActivityController<IELTSActivity> c = Robolectric.buildActivity(IELTSActivity.class).setup();
        IELTSActivity home = c.get();
        Intent lessons = click(home, R.id.ieltsSpeaking);
        assertEquals(ListArticlesActivity.class.getName(), target(lessons));
        // The speaking tile opens lesson section 3, and the tips tile section 0.
        assertEquals(3, lessons.getIntExtra("id", -1));
        assertEquals(0, click(home, R.id.ieltsTips).getIntExtra("id", -1));
        assertEquals(NewsListActivity.class.getName(), target(click(home, R.id.news)));
        assertEquals(MainActivity.class.getName(), target(click(home, R.id.vocabulary)));
        assertEquals(aboutUsActivity.class.getName(), target(click(home, R.id.aboutUs)));

        // Logged out the user-words tile signs in; once logged in it opens the word list.
        assertEquals("Login", ((TextView) home.findViewById(R.id.tvUserWords)).getText().toString());
        assertEquals(LoginActivity.class.getName(), target(click(home, R.id.userWords)));
        TrungstormsixHelper.setStringPref("api_token", "tk1");
        // Pausing and resuming makes the home screen read the stored token again and relabel the
        // tile.
        c.pause().resume();
        assertEquals("Word List!", ((TextView) home.findViewById(R.id.tvUserWords)).getText().toString());
        assertEquals(ListVocDicActivity.class.getName(), target(click(home, R.id.userWords)));
    }

    @Test
    public void newsTileNeedsConnection() {
        IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        offline();
        // Null means the tile started no activity while offline; a toast explains why instead.
        assertNull(click(home, R.id.news));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        // The toast uses a custom layout, so its text is read from that layout's text view.
        assertEquals("Please connect internet!", toast.getText().toString());
    }

    @Test
    public void menuSharesAndLogsOut() {
        TrungstormsixHelper.setStringPref("api_token", "tk1");
        IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        Menu menu = ((Toolbar) home.findViewById(R.id.tool_bar)).getMenu();

        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.share)));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share item starts a chooser; the real send intent is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.welvotor.ielts.vocabulary"));

        assertTrue(((SearchView) menu.findItem(R.id.search).getActionView()).isSubmitButtonEnabled());
        // No words saved in the dictionary yet, so its word list is not offered.
        assertFalse(menu.findItem(R.id.wordList).isVisible());

        home.onOptionsItemSelected(menu.findItem(R.id.login));
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming logout sets the token to an empty string, so the null default here is not
        // returned.
        assertEquals("", TrungstormsixHelper.getStringPref("api_token", null));
        assertEquals("Login", ((TextView) home.findViewById(R.id.tvUserWords)).getText().toString());
    }

    @Test
    public void aboutShowsVersion() {
        aboutUsActivity about = Robolectric.buildActivity(aboutUsActivity.class).setup().get();
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    /** Back with no promoted apps cached, so the promo popup has nothing to show and exits. */
    private void backWithoutPromote(IELTSActivity home) {
        // Removing the cached list first makes the promo branch of back find nothing to show and
        // exit.
        home.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().remove("promote").commit();
        home.onBackPressed();
    }

    @Test
    public void backExitsWhenRatingIsOff() {
        // With a back count of 5 and rating switched off by dontShowRate, back simply finishes the
        // activity.
        prefs("back_count", 5);
        prefs("dontShowRate", 1);
        IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        backWithoutPromote(home);
        assertTrue(home.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAfterThreePressesAsksForRatingWhichOpensTheStore() {
        // With a back count of 3 the rate prompt becomes possible, but back picks its outcome at
        // random, so the loop retries up to 40 fresh activities.
        prefs("back_count", 3);
        Dialog rate = null;
        // Back is random: the promo popup (exits here), the rate prompt or a plain exit.
        for (int i = 0; i < 40 && rate == null; i++) {
            IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
            backWithoutPromote(home);
            rate = ShadowDialog.getLatestDialog();
            // Each try must end in a dialog or an exit; if all 40 tries miss the rate prompt, rate
            // stays null and the check below fails.
            assertTrue(rate != null || home.isFinishing());
        }
        assertEquals(app.getString(R.string.rate_5_stars_title), shadowOf(rate).getTitle().toString());
        press((AlertDialog) rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.welvotor.ielts.vocabulary",
                shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void promoteFromServerFillsHeaderAndExitPopup() {
        IELTSActivity first = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        // The first home activity fetches the promoted-apps list and stores it under "promote";
        // later activities read that cached list.
        TestBackend.waitFor(() -> first.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("promote", null) != null);
        // Rating is switched off so back can only show the promo popup or exit, and the loop
        // retries until the popup shows.
        prefs("dontShowRate", 1);
        Dialog popup = null;
        for (int i = 0; i < 40 && popup == null; i++) {
            IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
            assertEquals("English Listening", ((TextView) home.findViewById(R.id.tvocdic)).getText().toString());
            home.onBackPressed();
            popup = ShadowDialog.getLatestDialog();
        }
        // The popup lists two promoted apps, and its OK button opens the store page of the first.
        assertEquals("English Grammar", ((TextView) popup.findViewById(R.id.text)).getText().toString());
        assertEquals("English Listening", ((TextView) popup.findViewById(R.id.textlsn)).getText().toString());
        popup.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("market://details?id=com.example.grammar", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void homeStartsWhenThePromoteListSetsNoAdRate() {
        // An ad rate of 0 must not stop the home screen from starting.
        prefs("adrate", 0);
        IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        assertEquals("Vocabulary", ((TextView) home.findViewById(R.id.vocabulary)).getText().toString());
    }

    @Test
    public void storeMailAndSiteIntents() {
        IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        assertEquals("market://details?id=com.welvotor.englishdictionary", click(home, R.id.promoteWrapper).getData().toString());
        assertEquals("market://developer?id=Sample+Studio", click(home, R.id.ourApps).getData().toString());
        assertEquals("http://learnapps.example/", click(home, R.id.goToSite).getData().toString());
        Intent mail = click(home, R.id.sendMail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@learnapps.example", mail.getData().getSchemeSpecificPart());
        // Without a billing service, going premium opens the store page of the pro app.
        assertEquals("market://details?id=com.welvotor.ieltsvocabulariespro", click(home, R.id.go_premium).getData().toString());
        // With no billing service, the pro flag stays off.
        assertFalse(new TrungstormsixHelper(home).isProVersion());
    }

    private ListArticlesActivity lessons(int section) {
        return Robolectric.buildActivity(ListArticlesActivity.class,
                new Intent(app, ListArticlesActivity.class).putExtra("id", section)).setup().get();
    }

    /** The page of lesson {@code id}. */
    private ArticleDetailActivity lessonPage(int id) {
        return Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(app, ArticleDetailActivity.class).putExtra("id", id)).setup().get();
    }

    private Intent tapRow(ListArticlesActivity a, int row) {
        ListView list = a.findViewById(R.id.list);
        // The list is laid out first so the row views exist before the click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lessonsOfASectionSyncAndLockProLessons() {
        ListArticlesActivity speaking = lessons(3);
        assertEquals("IELTS Speaking", speaking.getTitle().toString());
        ListView list = speaking.findViewById(R.id.list);
        // Before sync, section 3 holds a single local lesson with id 5.
        assertEquals(1, list.getAdapter().getCount());
        Intent detail = tapRow(speaking, 0);
        assertEquals(ArticleDetailActivity.class.getName(), target(detail));
        assertEquals(5, detail.getIntExtra("id", -1));

        // The sync adds the server's newer lessons; the list shows them the next time it opens.
        IELTSModel db = ListArticlesActivity.datasource;
        // Waits until the background sync has stored the server's lesson 102; the open list does
        // not refresh on its own.
        TestBackend.waitFor(() -> db.getArticleById(102) != null);
        speaking.finish();
        ListArticlesActivity again = lessons(3);
        assertEquals(2, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
        // Row 1 is the synced pro lesson; tapping it starts nothing and shows the pro-only dialog
        // instead.
        assertNull(tapRow(again, 1));
        assertEquals("This test is only for Pro Version!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void offlineFreeLessonLimit() {
        offline();
        // Offline, a stored free_lesson of 120 still lets a free lesson open, while 121 denies it,
        // so the limit is crossed between those two values.
        prefs("free_lesson", 120);
        ListArticlesActivity tips = lessons(0);
        assertEquals("IELTS Tips", tips.getTitle().toString());
        assertEquals(1, tapRow(tips, 0).getIntExtra("id", -1));
        prefs("free_lesson", 121);
        assertNull(tapRow(tips, 0));
        assertEquals("Access Denied!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void lessonPageShowsContentAndAudioPlayer() {
        ArticleDetailActivity page = lessonPage(6);
        assertEquals("Section 1: a phone booking", page.getSupportActionBar().getTitle().toString());
        WebViewBase content = page.findViewById(R.id.content);
        // The lesson HTML is loaded through loadDataWithBaseURL, so its body text is checked in
        // that call's data.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Listen to a caller booking a room."));
        LinearLayout player = page.findViewById(R.id.audioControlWrapper);
        assertTrue(player.getChildAt(0) instanceof PlayAudioView);
    }

    @Test
    public void playTapAfterAFailedPreparationPreparesAgain() {
        // One-element array so the create listener lambda can store the player's shadow.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        // The stream can't be reached: preparing fails; later it can.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, -1));
        ArticleDetailActivity page = lessonPage(6);
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // With a delay of 0, the next preparation completes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The play button is driven by a touch-down event rather than a click, so the test
        // dispatches one directly.
        page.findViewById(R.id.btnPlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPrepared());
    }

    @Test
    public void playerOfALessonWithoutAudioLeavesQuietly() {
        // Lesson 1 has no audio; a player is built for it by hand, added and removed to check
        // detaching does not fail.
        ArticleDetailActivity page = lessonPage(1);
        LinearLayout wrapper = page.findViewById(R.id.audioControlWrapper);
        PlayAudioView player = new PlayAudioView(page);
        player._init(page.helper, page.article);
        wrapper.addView(player);
        wrapper.removeView(player);
        assertEquals(0, wrapper.getChildCount());
    }
}
