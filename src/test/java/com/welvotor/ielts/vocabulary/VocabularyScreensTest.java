/*
 * Robolectric tests of the word pager, learning by typing, the test and result screens, adding a
 * word, search and the word detail, each run on a freshly opened model from TestBackend.openApp.
 * pagerShownAt builds the main activity and taps a row of the first category's list to open the
 * pager at that word; card returns the page fragment whose menu is visible. Timed behaviour such
 * as auto-play, tile sounds and media playback is checked by moving the main looper's clock with
 * idleFor. Stored results are read back through the model, and network posts through the local
 * server's record.
 */
package com.welvotor.ielts.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.model.Voc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The word cards, learning by typing, the test and its result, adding a word and the word detail. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyScreensTest {
    /**
     * Plain Application is enough here; no DAO access is needed.
     */
    private Application app;
    private IELTSModel model;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        model = TestBackend.openApp(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view at id must be a TextView, or the cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the tap lets dialogs, toasts and fragment changes it posts take effect before
     * the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The main activity with the word pager of category 1 open at the given word. */
    private MainActivity pagerAt(int position) {
        return pagerShownAt(position).get();
    }

    /** The same, with its controller to take the activity through its life. */
    private ActivityController<MainActivity> pagerShownAt(int position) {
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView list = shown.get().findViewById(R.id.list);
        // Uses position both as the child index and as the row id, which holds while the list is
        // not scrolled.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        return shown;
    }

    /** The card the pager shows. */
    private static View card(MainActivity main) {
        // The pager keeps neighbouring pages as fragments too; the one with its menu visible is
        // taken as the page on screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VocFragment && f.isMenuVisible()) return f.getView();
        }
        throw new AssertionError("no card shown");
    }

    @Test
    public void cardPagerStepsEditsNotesAndOpensOwnWords() {
        model.updateVoc(5000, "benchmark", "a standard to compare with");
        // Word 5000 is moved into category 1 before the screen opens, so the category shows 3
        // seeded words plus this one: 4.
        model.setVocCat("5000", 1);
        MainActivity main = pagerAt(1);
        assertEquals("2/4", text(main.getWindow().getDecorView(), R.id.current));
        assertEquals("Tuition", text(card(main), R.id.voc_en));
        View bar = main.getWindow().getDecorView();
        // Two steps back from 2/4 go to 1/4 and then wrap to 4/4.
        click(bar, R.id.prev);
        click(bar, R.id.prev);
        assertEquals("4/4", text(bar, R.id.current));
        assertEquals("Benchmark", text(card(main), R.id.voc_en));

        // An own word (state 3) offers editing, which opens the add screen on it.
        click(card(main), R.id.editVoc);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(addVocActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the word's id as an int extra.
        assertEquals(5000, edit.getIntExtra("vocId", 0));

        // Next from 4/4 wraps to 1/4, a seeded word, which has no edit button.
        click(bar, R.id.next);
        assertEquals("1/4", text(bar, R.id.current));
        View card = card(main);
        assertEquals(View.GONE, card.findViewById(R.id.editVoc).getVisibility());
        click(card, R.id.noteLbWrap);
        EditText note = card.findViewById(R.id.edNote);
        assertEquals(View.VISIBLE, note.getVisibility());
        note.setText("learnt at school");
        // No save tap is needed: the typed note is already in the model.
        assertEquals("learnt at school", model.getVocById(1).getNote());

        // Sharing the word on Facebook reports it shared.
        click(bar, R.id.share_face);
        assertEquals("This word is shared. :)", toast());
    }

    @Test
    public void wordIsSpokenAgainAfterLeavingAndComingBack() {
        // With no active network, the tap's speech is checked through the speech-engine shadow.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> c = pagerShownAt(1);
        View play = card(c.get()).findViewById(R.id.play);
        // The first tap makes the speech engine; then the screen is left and shown again.
        play.performClick();
        // A full leave and return without destroying the activity.
        c.pause().stop().restart().start().resume();
        idle();
        play.performClick();
        // Reads the most recent engine instance, so this checks the speech after the return.
        assertEquals("tuition", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void autoPlayWaitsTheConfiguredTimeAndStopsAtTheEndWithoutRepeat() {
        MainActivity main = pagerAt(0);
        View root = main.getWindow().getDecorView();
        // Settings: a 3 s wait and no repeat, saved with button1.
        click(root, R.id.config);
        ((TextView) root.findViewById(R.id.waitingTime)).setText("3");
        ((CompoundButton) root.findViewById(R.id.isRepeat)).setChecked(false);
        click(root, R.id.button1);

        click(root, R.id.play);
        // Timeline: the play tap shows 1/3; at 2 s it still shows 1/3; at 3 s it moves to 2/3; at
        // 6 s to 3/3; at 9 s it wraps to 1/3 and stops, and 9 s later it is still 1/3.
        assertEquals("1/3", text(root, R.id.current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1/3", text(root, R.id.current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2/3", text(root, R.id.current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("3/3", text(root, R.id.current));
        // Past the last word the pager wraps to the first and playing stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1/3", text(root, R.id.current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("1/3", text(root, R.id.current));
    }

    @Test
    public void settingsKeepTheCategoryOverRecreationAndAnEmptyListStaysOpen() {
        ActivityController<MainActivity> c = pagerShownAt(0);
        click(c.get().getWindow().getDecorView(), R.id.config);
        // The settings opened before recreation are looked up again in the new activity's window.
        c.recreate();
        idle();
        View root = c.get().getWindow().getDecorView();
        // A cleared waiting time keeps the saved one.
        ((TextView) root.findViewById(R.id.waitingTime)).setText("");
        click(root, R.id.button1);
        // Category 1 is still the one shown after recreation, with its three words.
        assertEquals("1/3", text(root, R.id.current));

        // Favourites with no liked word: stepping and sharing find nothing to show.
        c.get().getFragmentManager().beginTransaction().replace(R.id.frame_container, VocViewPagerFragment.newInstance(0L)).commit();
        idle();
        click(root, R.id.next);
        int toasts = ShadowToast.shownToastCount();
        click(root, R.id.share_face);
        // Sharing with nothing to show adds no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void learnByTypingTakesLettersInOrderAndRemembersTheWord() {
        LearnVocabularyActivity learn = Robolectric.buildActivity(LearnVocabularyActivity.class,
                new Intent(app, LearnVocabularyActivity.class).putExtra("id", 1L)).setup().get();
        ViewGroup tiles = learn.findViewById(R.id.container_test);
        // One tile per letter: "curriculum" has 10.
        assertEquals("curriculum".length(), tiles.getChildCount());
        // 'u' is not the first letter, so the tap types nothing.
        tile(tiles, 'u').performClick();
        assertEquals("", text(learn.getWindow().getDecorView(), R.id.typeVoc));
        for (char c : "curriculum".toCharArray()) tile(tiles, c).performClick();
        assertEquals("curriculum", text(learn.getWindow().getDecorView(), R.id.typeVoc));

        click(learn.getWindow().getDecorView(), R.id.showMean);
        assertEquals(View.VISIBLE, learn.findViewById(R.id.vocDescription).getVisibility());
        click(learn.getWindow().getDecorView(), R.id.remember);
        assertTrue(learn.isFinishing());
        // Remembering the word leaves two of category 1's words unknown.
        assertEquals(2, model.getUnknowVocsByCat(1).size());
    }

    @Test
    public void learnByTypingReleasesEachTileSoundWhenItEnds() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        LearnVocabularyActivity learn = Robolectric.buildActivity(LearnVocabularyActivity.class,
                new Intent(app, LearnVocabularyActivity.class).putExtra("id", 1L)).setup().get();
        ViewGroup tiles = learn.findViewById(R.id.container_test);
        tile(tiles, 'u').performClick();
        // One wrong tap and one right tap; each makes its own player.
        tile(tiles, 'c').performClick();
        // Sources last 2000 ms under TestBackend, so after 3 s both players have finished and must
        // be released, which puts them in the END state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, players.size());
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    /** A tile still to be tapped that shows the letter. */
    private static View tile(ViewGroup tiles, char c) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView t = tiles.getChildAt(i).findViewById(R.id.text);
            // Used tiles are disabled, so repeated letters such as the two c's in "curriculum"
            // each get a separate tile.
            if (t.isEnabled() && t.getText().toString().equals(String.valueOf(c))) return t;
        }
        throw new AssertionError("no tile " + c);
    }

    @Test
    public void testCountsEveryPickAndOpensTheResult() {
        // catId 1 is the Education category, which has three questions.
        testActivity test = Robolectric.buildActivity(testActivity.class,
                new Intent(app, testActivity.class).putExtra("catId", 1)).setup().get();
        View root = test.getWindow().getDecorView();
        assertEquals("Education - Test", test.getSupportActionBar().getTitle().toString());
        int picks = 0;
        for (int question = 1; question <= 3; question++) {
            RadioGroup answers = test.findViewById(R.id.answers);
            TextView verdict = test.findViewById(R.id.cresult);
            // Picks answers in order until the verdict shows "Perfect ^^"; each tap counts, wrong
            // ones included.
            for (int i = 0; verdict.getVisibility() != View.VISIBLE || !"Perfect ^^".equals(verdict.getText().toString()); i++) {
                RadioButton answer = (RadioButton) answers.getChildAt(i);
                answer.performClick();
                // A picked answer takes no second tap.
                assertFalse(answer.isClickable());
                picks++;
            }
            // Each question and each wrong pick count in the total.
            assertEquals("Your result is: " + question + "/" + picks, text(root, R.id.result));
            click(root, R.id.next);
        }
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(picks, result.getIntExtra("total", 0));
        assertEquals(3, result.getIntExtra("correct", 0));

        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        View screen = shown.getWindow().getDecorView();
        assertEquals("Education", text(screen, R.id.test_title));
        // Mistakes are the picks beyond the three correct ones.
        assertEquals(String.valueOf(picks - 3), text(screen, R.id.mistake));
    }

    @Test
    public void resultColourFollowsTheScoreBand() {
        // Scores 1/3, 1/2, 4/5 and 6/7 each land in a different colour band.
        assertEquals(ContextCompat.getColor(app, R.color.reset_color), resultColour(3, 1));
        assertEquals(ContextCompat.getColor(app, R.color.voc_color), resultColour(2, 1));
        assertEquals(ContextCompat.getColor(app, R.color.reading_color), resultColour(5, 4));
        assertEquals(ContextCompat.getColor(app, R.color.accent), resultColour(7, 6));
    }

    private int resultColour(int total, int correct) {
        Intent i = new Intent(app, ResultActivity.class).putExtra("total", total).putExtra("correct", correct);
        // The colour is read from the result text as the screen sets it after setup.
        return ((TextView) Robolectric.buildActivity(ResultActivity.class, i).setup().get().findViewById(R.id.result)).getCurrentTextColor();
    }

    private static String toast() {
        // The toast must carry a view with a TextView of id R.id.text, or this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private addVocActivity save(String word, String mean, String example) {
        // Each save uses category 2, which holds 3 seeded words, and returns the screen so callers
        // can check whether it finished.
        addVocActivity add = Robolectric.buildActivity(addVocActivity.class,
                new Intent(app, addVocActivity.class).putExtra("catId", 2L)).setup().get();
        View root = add.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.word)).setText(word);
        ((TextView) root.findViewById(R.id.mean)).setText(mean);
        ((TextView) root.findViewById(R.id.example)).setText(example);
        click(root, R.id.button1);
        return add;
    }

    @Test
    public void addScreenAsksForWordAndMeaningThenSavesAndSendsTheWord() {
        // A word made only of a space counts as missing, and the screen stays open.
        addVocActivity empty = save(" ", "", "");
        assertEquals("Please enter word and mean!", toast());
        assertFalse(empty.isFinishing());

        String example = "The results set a benchmark for other schools.";
        assertTrue(save("benchmark", "a standard to compare with", example).isFinishing());
        assertEquals("The word \"benchmark\" is added to your vocabulary!", toast());
        Voc saved = model.getVocById(5000);
        assertEquals("benchmark", saved.getEn());
        assertEquals(3, saved.getState());
        assertEquals(example, model.getAllSentenceByVoc(5000).get(0).getSentence());
        // 3 seeded words plus benchmark.
        assertEquals(4, model.getAllVocsByCat(2).size());
        // The word is also posted to the local server; waitFor runs the main looper until a
        // /saveUserVoc post is recorded.
        TestBackend.waitFor(() -> !server.BackendServer.posted("/saveUserVoc").isEmpty());
        assertTrue(server.BackendServer.posted("/saveUserVoc").get(0).contains("word=benchmark"));
    }

    @Test
    public void afterAnAddedWordTheListComesBackOnceAndCardsOpenedLaterStay() {
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        // The return from the add screen reloads the list; a later return leaves the cards open.
        click(main.getWindow().getDecorView(), R.id.btnAddNew);
        // Pausing and resuming after the add tap plays the return from the add screen.
        shown.pause().resume();
        idle();
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        shown.pause().resume();
        idle();
        // After the second return, the pager opened from row 0 is still in the frame.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof VocViewPagerFragment);
    }

    @Test
    public void searchOpensTheWordDetailWithSentencesFavouriteAndNote() {
        Intent query = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchableActivity.class).putExtra(SearchManager.QUERY, "cur");
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, query).setup().get();
        ListView words = search.findViewById(R.id.lv_words);
        // The result list gets its adapter only after the search finishes, so the test waits for
        // it.
        TestBackend.waitFor(() -> words.getAdapter() != null);
        assertEquals(1, words.getCount());
        // Passes a null view; the tap is identified by position 0 alone.
        words.performItemClick(null, 0, 0);

        Intent open = shadowOf(app).getNextStartedActivity();
        VocDetailActivity detail = Robolectric.buildActivity(VocDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        TestBackend.waitFor(() -> "curriculum".equals(text(root, R.id.tv_word)));
        ViewGroup sentences = detail.findViewById(R.id.txtrung);
        // "curriculum" has one sentence, and its text begins with the other word that shares it.
        assertEquals(1, sentences.getChildCount());
        // The sentence names the other word that shares it.
        assertTrue(text(sentences.getChildAt(0), R.id.moreVocs).startsWith("Literacy: "));

        shadowOf(detail).clickMenuItem(R.id.action_like);
        assertTrue(model.getVocById(1).getLike());
        assertEquals("Word is added to your favorites.", toast());

        click(root, R.id.noteLbWrap);
        ((TextView) detail.findViewById(R.id.edNote)).setText("a school plan");
        assertEquals("a school plan", model.getVocById(1).getNote());
    }

    private VocDetailActivity detail(String id) {
        // Opens the detail for the word whose id is appended to the provider's content URI.
        return Robolectric.buildActivity(VocDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.withAppendedPath(CountryContentProvider.CONTENT_URI, id), app, VocDetailActivity.class)).setup().get();
    }

    @Test
    public void audioThatFailedToStreamStreamsAgainOnTheNextTap() {
        VocDetailActivity detail = detail("1");
        // Waits until the word's audio has been downloaded to audioPath.
        TestBackend.waitFor(() -> detail.audioPath != null && new File(detail.audioPath).exists());
        // Without the downloaded file a tap streams the word's audio; the player, as a device's,
        // refuses a call in a state that does not take it.
        assertTrue(new File(detail.audioPath).delete());
        // With ASSERT, any player call made in a state that does not allow it throws, failing the
        // test.
        shadowOf(detail.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        View root = detail.getWindow().getDecorView();
        click(root, R.id.playAudio);
        // Fails the streaming attempt; the second tap must stream again and reach STARTED.
        shadowOf(detail.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        click(root, R.id.playAudio);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(detail.mediaPlayer).getState());
    }

    @Test
    public void likeOnAWordNotFoundChangesNothing() {
        // No word has id 999.
        VocDetailActivity detail = detail("999");
        TestBackend.waitFor(() -> "Word not found!".equals(text(detail.getWindow().getDecorView(), R.id.tv_word)));
        // The menu tap is handled, returns true, and leaves the favourite count at "0".
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_like));
        assertEquals("0", model.getCountLikeVocs());
    }
}
