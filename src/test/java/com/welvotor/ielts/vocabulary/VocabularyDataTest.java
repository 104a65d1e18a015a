/*
 * Robolectric tests that drive the app's screens and its search provider over the seeded word
 * database, then check what ends up in the model and the speaking-test DAO. Before each test, a
 * static model held by the main activity is cleared. TestBackend.openApp then points Ion at the
 * local server, stores the start-up preference, creates and opens the database, and returns the
 * model, which tearDown closes. Each test builds an activity, taps views, and runs the main looper
 * so posted work and fragment transactions finish before the screen and the stored data are
 * compared. The helpers read drawer rows, tap list rows, and walk view trees.
 */
package com.welvotor.ielts.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.entities.SpeakingTest;
import com.welvotor.ielts.vocabulary.entities.SpeakingTestDao;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.NavDrawerItem;
import com.welvotor.ielts.vocabulary.model.Sentence;
import com.welvotor.ielts.vocabulary.model.Voc;
import com.welvotor.ielts.vocabulary.view.SpeakingTestItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The word data as the screens use it: drawer, favourites, speaking tests, learning, tests, own words, search. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyDataTest {
    /**
     * Kept as MyApp so tests can reach getDaoSession() for speaking-test rows.
     */
    private MyApp app;
    private IELTSModel model;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        // A static field outlives a single test in the same process, so clearing it here keeps a
        // model set by an earlier test from carrying over.
        MainActivity.datasource = null;
        model = TestBackend.openApp(app);
    }

    @After
    public void tearDown() {
        // Each test opens its own model in setUp, so each is closed here.
        model.close();
    }

    /**
     * Runs only the tasks already due on the main looper; it does not move the clock, so timed
     * work waits for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the adapter's items rather than the row views, so rows that are not laid out are still
     * counted; each entry is title plus count, as in "Education 3".
     */
    private static List<String> drawerRows(ListView drawer) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            NavDrawerItem item = (NavDrawerItem) drawer.getAdapter().getItem(i);
            rows.add(item.getTitle() + " " + item.getCount());
        }
        return rows;
    }

    /**
     * performItemClick wants the child at its on-screen index, so the adapter position is shifted
     * by the first visible position: position 0 with nothing scrolled is child 0. Idling
     * afterwards lets the fragment swap that the tap starts take place.
     */
    private static void click(AdapterView<?> list, int n) {
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        idle();
    }

    /**
     * Pre-order walk that includes the root itself; it appends to the given list and returns that
     * same list, so callers can pass a fresh ArrayList inline.
     */
    private static <T extends View> List<T> findAll(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    @Test
    public void drawerCountsCategoriesAndHeartTogglesFavourite() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView drawer = a.findViewById(R.id.list_slidermenu);
        // The favourites row starts at 0, and each seeded category shown holds three words.
        assertEquals(Arrays.asList("Favorite Vocabularies 0", "Education 3", "Environment 3", "Academic - Word List 1 3", "Health 3"),
                drawerRows(drawer));

        // The first category's list is shown; its first word's heart makes it a favourite.
        ListView words = a.findViewById(R.id.list);
        assertEquals("Curriculum", ((TextView) words.getChildAt(0).findViewById(R.id.lblListHeader)).getText().toString());
        words.getChildAt(0).findViewById(R.id.like).performClick();
        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        // The drawer is closed and opened again before its counts are read for the new favourite.
        layout.closeDrawer(drawer, false);
        layout.openDrawer(drawer, false);
        assertEquals("Favorite Vocabularies 1", drawerRows(drawer).get(0));

        // Row 0 is the favourites entry; its list holds only the word just liked, stored in lower
        // case while the list header shows it capitalised.
        click(drawer, 0);
        words = a.findViewById(R.id.list);
        assertEquals(1, words.getAdapter().getCount());
        assertEquals("curriculum", ((Voc) words.getAdapter().getItem(0)).getEn());

        // A second tap takes it out again.
        words.getChildAt(0).findViewById(R.id.like).performClick();
        // The count comes back as a String, hence "0" rather than 0.
        assertEquals("0", model.getCountLikeVocs());
    }

    /** The card of the first word of the first category. */
    private static View firstCard(MainActivity a) {
        // Taps the first row of the word list to open the pager, then picks the VocFragment whose
        // "vocId" argument is 1. Neighbouring pages may also be live fragments, so the first one
        // found will not do.
        click((ListView) a.findViewById(R.id.list), 0);
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof VocFragment && f.getArguments().getLong("vocId") == 1) return f.getView();
        throw new AssertionError("no card of word 1");
    }

    @Test
    public void speakingTestIsSavedListedAndDeleted() throws Exception {
        // Permissions are granted before the activity is built so the record tap goes straight to
        // speech recognition.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View card = firstCard(a);
        card.findViewById(R.id.imgRecord).performClick();
        Intent listen = null;
        // Drains every started activity and keeps the last speech-recognition intent, since other
        // screens may have been started first.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(i.getAction())) listen = i;
        assertNotNull(listen);
        File recording = File.createTempFile("speech", ".amr");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The result carries both a file URI for the recording and the recognised text; the text
        // equals the word, and the saved row gets 5 stars.
        shadowOf(a).receiveResult(listen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recording))
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("curriculum"))));
        idle();

        SpeakingTestDao dao = app.getDaoSession().getSpeakingTestDao();
        assertEquals(1, dao.count());
        assertEquals(5, dao.loadAll().get(0).getStars());
        List<SpeakingTestItemView> rows = findAll(card, SpeakingTestItemView.class, new ArrayList<>());
        assertEquals(1, rows.size());

        // Deleting removes the row from the DAO and its view from the card together.
        rows.get(0).findViewById(R.id.imgDelete).performClick();
        assertEquals(0, dao.count());
        assertTrue(findAll(card, SpeakingTestItemView.class, new ArrayList<>()).isEmpty());
    }

    @Test
    public void speakingTestPlaysAgainToItsEndAndSurvivesAnUnreadableFile() {
        // A null id lets the DAO assign one; the row belongs to word 1 and names a file under the
        // app's file directory.
        app.getDaoSession().getSpeakingTestDao().insert(new SpeakingTest(null, 1, "1_rec.mp3", "curriculum", 5, "[curriculum]", new Date()));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ImageView play = findAll(firstCard(a), SpeakingTestItemView.class, new ArrayList<>()).get(0).findViewById(R.id.imgPlay);
        // Played again a second in, the second playback runs its whole two seconds.
        play.performClick();
        // TestBackend gives every media source a 2000 ms duration, so the first playback is
        // halfway through when it is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        play.performClick();
        // This is 1.5 s after the second tap and 2.5 s after the first. The first playback's 2 s
        // would already be over, so the active icon shows that the second one is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(R.drawable.ic_sound_active, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 2.5 s into the second playback its 2 s have passed, so the idle icon is back.
        assertEquals(R.drawable.ic_sound, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The device can't open the file; as on a device, starting an unprepared player throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(TrungstormsixHelper.getFileDir(a) + "/1_rec.mp3"), new IOException("no file"));
        // Only players created after this point get the strict behaviour, and adding the exception
        // makes setting that path as data source throw.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        play.performClick();
        idle();
        // The tap must not let an exception escape; the icon stays idle.
        assertEquals(R.drawable.ic_sound, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordingAfterThePermissionRequestKeepsTheWordsRecording() throws Exception {
        // The file exists before the activity starts, so the test can check that recording leaves
        // it in place.
        File earlier = new File(Environment.getExternalStorageDirectory(), "record1.3gp");
        earlier.getParentFile().mkdirs();
        assertTrue(earlier.createNewFile());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player made during the test; the last one is the player the
        // play tap created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View card = firstCard(a);
        View record = card.findViewById(R.id.recordAudio);
        // The first tap comes before permissions are granted; the two taps after the grant run
        // with them.
        record.performClick();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        record.performClick();
        record.performClick();
        assertTrue(earlier.exists());
        card.findViewById(R.id.playRecordedAudio).performClick();
        // Playback must use the file that existed before the taps.
        assertEquals(DataSource.toDataSource(earlier.getPath()), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void testAsksUntestedWordsOfCategoryThenShowsResultAndResets() {
        // catId is put as an int here, while addWord puts it as a long.
        testActivity a = Robolectric.buildActivity(testActivity.class,
                new Intent(app, testActivity.class).putExtra("catId", 3)).setup().get();
        List<Voc> catWords = model.getAllVocsByCat(3L);
        Set<Long> catIds = new HashSet<>();
        for (Voc v : catWords) catIds.add(v.getId());
        Set<Long> asked = new HashSet<>();
        for (int q = 0; q < 3; q++) {
            String mean = ((TextView) a.findViewById(R.id.qmean)).getText().toString();
            Voc answer = null;
            // The question shows a meaning; the answer is the category word whose meaning matches
            // it, ignoring case.
            for (Voc v : catWords) if (v.getMean().equalsIgnoreCase(mean)) answer = v;
            assertNotNull(mean, answer);
            assertTrue("asked twice: " + answer.getEn(), asked.add(answer.getId()));
            RadioGroup answers = a.findViewById(R.id.answers);
            assertEquals(3, answers.getChildCount());
            RadioButton right = null;
            for (int i = 0; i < answers.getChildCount(); i++) {
                RadioButton b = (RadioButton) answers.getChildAt(i);
                if (b.getText().toString().equalsIgnoreCase(answer.getEn())) right = b;
            }
            right.performClick();
            a.findViewById(R.id.next).performClick();
        }
        // Category 3 holds three words, so three questions must have asked each of them exactly
        // once.
        assertEquals(catIds, asked);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("correct", 0));
        assertEquals(3, result.getIntExtra("total", 0));
        // Other categories stay untested, and a reset asks the words again.
        assertEquals(3, model.getTestVocsByCat(1).size());
        a.resetAll();
        assertEquals(View.VISIBLE, a.findViewById(R.id.wpmean).getVisibility());
        assertEquals(3, ((RadioGroup) a.findViewById(R.id.answers)).getChildCount());
    }

    private void addWord(Intent intent, String word, String mean, String example) {
        // The screen finishing after the save tap is the sign that the word was accepted.
        addVocActivity a = Robolectric.buildActivity(addVocActivity.class, intent).setup().get();
        ((TextView) a.findViewById(R.id.word)).setText(word);
        ((TextView) a.findViewById(R.id.mean)).setText(mean);
        ((TextView) a.findViewById(R.id.example)).setText(example);
        a.findViewById(R.id.button1).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ownWordsGetIdsFrom5000WithExampleAndCategory() {
        addWord(new Intent(app, addVocActivity.class).putExtra("catId", 2L),
                "biodiversity", "the variety of plants and animals in a place", "Forests protect biodiversity.");
        // Own words start at id 5000, and state 3 marks a word as the user's own.
        Voc own = model.getVocById(5000);
        assertEquals("biodiversity", own.getEn());
        assertEquals(3, own.getState());
        assertEquals("Forests protect biodiversity.", model.getAllSentenceByVoc(5000).get(0).getSentence());
        // The example sentence takes the same id as its word.
        assertEquals(5000, model.getAllSentenceByVoc(5000).get(0).getId());
        // Three seeded words plus the new one.
        assertEquals(4, model.getAllVocsByCat(2L).size());

        // The next own word takes the next id; an example no longer than the word is not kept.
        addWord(new Intent(app, addVocActivity.class).putExtra("catId", 2L), "smog", "smoke and fog together", "smog");
        // "smog" as its own example is no longer than the word, so no sentence is stored.
        assertEquals("smog", model.getVocById(5001).getEn());
        assertTrue(model.getAllSentenceByVoc(5001).isEmpty());

        // Editing keeps the id and changes the word and its example in place.
        addWord(new Intent(app, addVocActivity.class).putExtra("catId", 2L).putExtra("vocId", 5000),
                "biodiversity", "the variety of life in one place", "Coral reefs are rich in biodiversity.");
        assertEquals("the variety of life in one place", model.getVocById(5000).getMean());
        List<Sentence> examples = model.getAllSentenceByVoc(5000);
        assertEquals(1, examples.size());
        assertEquals(5000, examples.get(0).getId());
        assertEquals("Coral reefs are rich in biodiversity.", examples.get(0).getSentence());
        // 3 seeded + biodiversity + smog = 5; the edit adds no word.
        assertEquals(5, model.getAllVocsByCat(2L).size());
    }

    @Test
    public void searchSuggestsWordsAndOpensTheirDetail() {
        // Queries the provider's suggestion path with selection " ?" and argument "s"; the matches
        // come back in the order sedentary, sustainable.
        Cursor c = app.getContentResolver().query(Uri.parse("content://" + CountryContentProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[]{"s"}, null);
        List<String> words = new ArrayList<>();
        String data = null;
        while (c.moveToNext()) {
            words.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            // The intent data of the "sustainable" row is kept to open its detail screen below.
            if (c.getString(1).equals("sustainable"))
                data = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
            assertTrue(c.getLong(c.getColumnIndexOrThrow("_id")) > 0);
        }
        c.close();
        assertEquals(Arrays.asList("sedentary", "sustainable"), words);

        // A picked suggestion opens the word with its sentences and the other words that share them.
        VocDetailActivity d = Robolectric.buildActivity(VocDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(data), app, VocDetailActivity.class)).setup().get();
        // waitFor keeps running the main looper for up to about 10 s until the word text is filled
        // in.
        TestBackend.waitFor(() -> ((TextView) d.findViewById(R.id.tv_word)).getText().length() > 0);
        assertEquals("sustainable", ((TextView) d.findViewById(R.id.tv_word)).getText().toString());
        ViewGroup sentences = d.findViewById(R.id.txtrung);
        assertEquals(2, sentences.getChildCount());
        String related = ((TextView) sentences.getChildAt(0).findViewById(R.id.moreVocs)).getText().toString();
        // The first sentence lists the other words that share it, and one of those is Pollution.
        assertTrue(related, related.contains("Pollution"));
    }
}
