/*
 * Robolectric tests that drive tap-to-translate end to end. A word tapped in a flashcard meaning,
 * or selected in a lesson page, opens a dialog with its dictionary entry, and confirming that
 * dialog saves the word. The home toolbar then offers the saved-word list. Each test starts the
 * test backend first, then drains the main looper after every action before checking views or the
 * latest dialog.
 */
package com.welvotor.ielts.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.TextSelectionListener;
import com.welvotor.dictionarylibrary.WebViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tapping a word shows the dictionary's meaning; a saved word shows in the home screen's word list. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * The Robolectric application; setUp and the lesson intent both use it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start(ctx);
    }

    /**
     * Runs every task queued on the main looper, so posted callbacks and dialogs exist before the
     * assertions look for them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the given word of a tap-to-translate text view. */
    private static void tap(TextView view, String word) {
        // The cast requires the view to hold spannable text; a plain string would throw
        // ClassCastException here.
        Spanned text = (Spanned) view.getText();
        // Takes the first occurrence only; for "school" in the card meaning that is the word after
        // "in a", and the span covering that offset gets clicked.
        int at = text.toString().indexOf(word);
        // If the word is absent, or no clickable span covers its start, the empty span array makes
        // index 0 throw, failing the test.
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(view);
        idle();
    }

    /**
     * Null when no alert dialog has been shown since the last reset.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cardWordIsTranslatedAndSavedToTheHomeWordList() {
        IELTSActivity home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        idle();
        // Nothing has been saved yet, so the saved-word menu item starts hidden.
        assertFalse(((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.wordList).isVisible());

        MainActivity cards = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView words = cards.findViewById(R.id.list);
        // Opens the first word card, whose meaning text is checked next.
        words.performItemClick(words.getChildAt(0), 0, 0);
        idle();
        TextView meaning = cards.findViewById(R.id.mean);
        assertEquals("The subjects that are studied in a school, college or course", meaning.getText().toString());
        tap(meaning, "school");
        assertEquals("school", shadowOf(dialog()).getTitle().toString());
        assertEquals("a place where children learn", shadowOf(dialog()).getMessage().toString());
        // The positive button is the one that saves the word to the dictionary's list.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A new home activity is built so the menu check sees the state after the save.
        home = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        idle();
        assertTrue(((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.wordList).isVisible());
        shadowOf(home).clickMenuItem(R.id.wordList);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ListVocDicActivity.class.getName(), next.getComponent().getClassName());
        ListView saved = Robolectric.buildActivity(ListVocDicActivity.class, next).setup().get()
                .findViewById(android.R.id.list);
        assertEquals(1, saved.getCount());
        // Saved rows read as the word, a colon and a space, then its meaning.
        assertEquals("school: a place where children learn", saved.getItemAtPosition(0));
    }

    @Test
    public void lessonWordIsTranslatedUnlessTranslationIsOff() {
        ArticleDetailActivity lesson = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(ctx, ArticleDetailActivity.class).putExtra("id", 1)).setup().get();
        idle();
        WebViewBase page = lesson.findViewById(R.id.content);
        // The page's JavaScript bridge is registered under this name; calling jsSelectWord
        // directly stands in for a selection made in the page's script.
        TextSelectionListener js = (TextSelectionListener) shadowOf(page).getJavascriptInterface("TextSelection");
        js.jsSelectWord("words");
        idle();
        assertEquals("words", shadowOf(dialog()).getTitle().toString());
        assertEquals("a unit of language", shadowOf(dialog()).getMessage().toString());

        // Dismissing and resetting makes dialog() return null unless a new dialog appears.
        dialog().dismiss();
        ShadowAlertDialog.reset();
        // Turns translation off, so the next selected word must not open a dialog.
        shadowOf(lesson).clickMenuItem(R.id.translate);
        js.jsSelectWord("study");
        idle();
        assertNull(dialog());
    }
}
