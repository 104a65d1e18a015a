/*
 * Robolectric tests drive the app's screens and its notification service against a local test back
 * end, checking both the request bodies the app sends and the data it stores from the replies.
 * setUp opens the model through TestBackend before each test, and the tests read results back
 * through it. tearDown resets two pieces of static state that tests change: the default time zone
 * and BackendServer.down, the set of paths made to fail. Work that finishes later is checked by
 * polling with waitFor rather than by asserting at once, while idle flushes the main looper for UI
 * steps.
 */
package com.welvotor.ielts.vocabulary;

import static com.welvotor.ielts.vocabulary.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvotor.dictionarylibrary.TextSelectionListener;
import com.welvotor.dictionarylibrary.WebViewBase;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.service.VocabularyNotificationService;
import com.welvotor.ielts.vocabulary.view.PlayAudioView;
import com.welvotor.lib.news.NewsArticle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import server.BackendServer;

/** What the app exchanges with its back end and the news list. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndNewsTest {
    private Application app;
    private IELTSModel model;
    /**
     * Captured when the test instance is built, before any test runs, so tearDown can restore it
     * after the notification test installs its own zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        model = TestBackend.openApp(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // BackendServer.down is static, so a feed marked as failing in one test would otherwise
        // still fail in the next.
        BackendServer.down.clear();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so fragments, list rows and dialogs exist
        // before a test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean posted(String path, String body) {
        // The body must match one recorded body exactly, field order and URL encoding included:
        // "seen in a report" is only found as "seen+in+a+report".
        return BackendServer.posted(path).contains(body);
    }

    /** The card the word pager shows. */
    private static View card(MainActivity main) {
        // The pager can hold more than one VocFragment; the one with its menu visible is taken as
        // the card on screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof VocFragment && f.isMenuVisible()) return f.getView();
        throw new AssertionError("no card shown");
    }

    private MainActivity cardOfFirstWord() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = main.findViewById(R.id.list);
        // Clicking row 0 opens the first word, which is why the token tests expect word_id=1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        return main;
    }

    @Test
    public void homeSyncsCategoryTitlesAndMenuSyncAddsTheServerWords() {
        Robolectric.buildActivity(IELTSActivity.class).setup();
        // The home screen's sync is awaited by watching category 1's title change to the server's
        // title.
        waitFor(() -> model.getTypeById(1).getTitle().equals("Education and Learning"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three words before the menu sync and four after: the added word sits at index 3, and its
        // example sentence is stored under word id 13.
        assertEquals(3, ((ListView) main.findViewById(R.id.list)).getCount());
        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> ((ListView) main.findViewById(R.id.list)).getCount() == 4);
        assertEquals("scholarship", model.getAllVocsByCat(1).get(3).getEn());
        assertEquals("She won a <b>scholarship</b> that pays her tuition.", model.getAllSentenceByVoc(13).get(0).getSentence());
    }

    @Test
    public void likeAndNoteGoWithTheTokenAndAnonymousLikesWithout() {
        TrungstormsixHelper.setStringPref("api_token", "tok-card");
        MainActivity main = cardOfFirstWord();
        card(main).findViewById(R.id.like).performClick();
        // With a token set, a like posts favorite=1 with an empty note to /syncUserWord.
        waitFor(() -> posted("/syncUserWord", "api_token=tok-card&word_id=1&favorite=1&note="));
        waitFor(() -> model.getVocById(1).getNumbLike() > 0);

        // Opening the note editor and setting its text is enough to send /syncUserNote; no save
        // button is pressed.
        card(main).findViewById(R.id.noteLbWrap).performClick();
        ((EditText) card(main).findViewById(R.id.edNote)).setText("seen in a report");
        waitFor(() -> posted("/syncUserNote", "api_token=tok-card&word_id=1&note=seen+in+a+report"));

        // With an empty token, the like goes to the anonymous endpoint with a different body
        // format instead of the per-user one.
        TrungstormsixHelper.setStringPref("api_token", "");
        card(main).findViewById(R.id.like).performClick();
        waitFor(() -> posted("/index.php/apiil", "type=_like&id=1&like=0"));
    }

    @Test
    public void ownWordIsPosted() {
        // The catId extra chooses the category; the posted body must begin with catId=2.
        addVocActivity add = Robolectric.buildActivity(addVocActivity.class,
                new Intent(app, addVocActivity.class).putExtra("catId", 2L)).setup().get();
        ((EditText) add.findViewById(R.id.word)).setText("landfill");
        ((EditText) add.findViewById(R.id.mean)).setText("a place where waste is buried");
        ((EditText) add.findViewById(R.id.example)).setText("The landfill is nearly full.");
        add.findViewById(R.id.button1).performClick();
        // Only the prefix is matched, so whatever follows the example text in the body is not
        // checked.
        waitFor(() -> BackendServer.posted("/saveUserVoc").stream().anyMatch(b ->
                b.startsWith("catId=2&id=5000&exId=5000&word=landfill&mean=a+place+where+waste+is+buried&example=The+landfill")));
    }

    @Test
    public void favouritesLikedElsewhereArriveWithTheFavouritesSync() {
        TrungstormsixHelper.setStringPref("api_token", "tok-fav");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Word 7 was liked on another device of the same account.
        TrungstormsixHelper.syncLike(main, 7, 1, "", model);
        waitFor(() -> posted("/syncUserWord", "api_token=tok-fav&word_id=7&favorite=1&note="));
        // Word 4 is liked only locally, so the favourites sync should upload it.
        model.updateLike(4, true);

        // Slider item 0 is opened before the menu sync, so the sync runs from the favourites list.
        shadowOf((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(0);
        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> model.getVocById(7).getLike());
        // fav_ids carries the local liked ids with a trailing comma, "4," encoded as "4%2C"; after
        // word 7 arrives the count is the string "2".
        assertTrue(posted("/syncUserWords", "api_token=tok-fav&package=" + app.getPackageName() + "&fav_ids=4%2C"));
        assertEquals("2", model.getCountLikeVocs());
    }

    @Test
    public void lessonRefreshUpdatesItAndThePlayerDownloadsTheAudio() {
        ArticleDetailActivity page = lessonPage(6);
        // The lesson refresh must both reload the WebView and rewrite the lesson stored in the
        // model.
        shadowOf(page).clickMenuItem(R.id.sync);
        WebViewBase content = page.findViewById(R.id.content);
        waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Listen for names, dates and numbers"));
        assertTrue(model.getArticleById(6).getContent().startsWith("<p>Listen for names"));

        PlayAudioView player = (PlayAudioView) ((LinearLayout) page.findViewById(R.id.audioControlWrapper)).getChildAt(0);
        // The download button reacts to a touch-down event, not to performClick.
        player.findViewById(R.id.btnDownload).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File file = new File(TrungstormsixHelper.getFileDir(page), "listening-booking.mp3");
        // The finished file must hold exactly 4 * 417 = 1668 bytes.
        waitFor(() -> file.length() == 4 * 417);
    }

    @Test
    public void playTapWaitsWhileTheDownloadedCopyPrepares() {
        ArticleDetailActivity page = lessonPage(6);
        idle();
        // The stream is prepared; the downloaded copy takes its time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, -1));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        page.findViewById(R.id.btnDownload).dispatchTouchEvent(down);
        // The progress bar being hidden marks the end of the download, so the play tap reaches the
        // copy still preparing.
        waitFor(() -> page.findViewById(R.id.download_progress).getVisibility() == View.GONE);
        page.findViewById(R.id.btnPlay).dispatchTouchEvent(down);
        assertEquals("audio is preparing, please wait...", toast());
    }

    @Test
    public void atNinePmTheServicePostsAWordThatOpensItsCard() {
        // The notification service was started when the app opened; its start intent is reused to
        // run the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VocabularyNotificationService.class.getName(), started.getComponent().getClassName());
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Hours to add so local time is 21:00: for UTC hour 15, (21 - 15 + 24) % 24 = 6; for UTC
        // hour 2, the result is 19.
        int offset = (21 - utcHour + 24) % 24;
        // Offsets above 12 become negative, so 19 turns into -5 hours and 2:00 UTC reads as 21:00
        // the day before.
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "nine-pm"));
        MyApp.activityPaused();
        Robolectric.buildService(VocabularyNotificationService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(1) != null);
        Notification note = shadowOf(nm).getNotification(1);
        String title = note.extras.getString(Notification.EXTRA_TITLE);
        // The notification's content intent opens MainActivity, and the title must name the word
        // that card shows, in lower case.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        String word = ((TextView) card(main).findViewById(R.id.voc_en)).getText().toString();
        assertEquals("Remember '" + word.toLowerCase() + "' mean?", title);
    }

    /** The page of lesson {@code id}. */
    private ArticleDetailActivity lessonPage(int id) {
        return Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(app, ArticleDetailActivity.class).putExtra("id", id)).setup().get();
    }

    private static Set<String> titles(ListView list) {
        Set<String> titles = new HashSet<>();
        // A set collapses repeated titles, so five titles for five rows shows that no article
        // appears twice.
        for (int i = 0; i < list.getCount(); i++) titles.add(((NewsArticle) list.getItemAtPosition(i)).getTitle());
        return titles;
    }

    @Test
    public void newsMergesFeedsOnceRefreshesWithoutAFailingFeedAndOpensAStory() {
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        ListView list = news.findViewById(R.id.newsListView);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 5);
        assertEquals(5, titles(list).size());
        assertEquals(View.GONE, news.findViewById(R.id.loading).getVisibility());

        // With the business feed failing, the refresh still completes with six rows, none of them
        // from that feed.
        BackendServer.down.add("/rss/business.rss");
        news.refresh(null);
        waitFor(() -> list.getCount() == 6);
        assertFalse(titles(list).contains("Small firms hire more staff"));

        // Builds the row views so the item click below has a row to act on.
        shadowOf(list).populateItems();
        String title = ((NewsArticle) list.getItemAtPosition(0)).getTitle();
        shadowOf(list).performItemClick(0);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        WebViewBase page = detail.findViewById(R.id.content);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>" + title + "</h1>"));
        ((TextSelectionListener) shadowOf(page).getJavascriptInterface("TextSelection")).jsSelectWord("city");
        idle();
        assertEquals("a large town", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String toast() {
        // The text is read from the R.id.text view inside the toast's view rather than from the
        // toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void offlineSyncsAndDownloadsSayToConnect() {
        // A null active network makes the app see itself offline, so each sync or download request
        // only shows a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.sync);
        assertEquals("Please connect to internet to SYNC all vocabularies!", toast());

        ArticleDetailActivity page = lessonPage(6);
        shadowOf(page).clickMenuItem(R.id.sync);
        assertEquals("Please connect to internet!", toast());
        page.findViewById(R.id.btnDownload).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(app.getString(R.string.connect_internet), toast());
    }
}
