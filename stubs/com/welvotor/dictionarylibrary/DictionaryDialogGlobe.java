// Stand-in for the dictionary library: the translate dialog, looking words up in its own small
// English word list and saving them to the user's word list.
package com.welvotor.dictionarylibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DictionaryDialogGlobe {

    private static final Map<String, String> WORDS = new HashMap<>();

    static {
        String[] data = {
                "a", "one; any (article)", "an", "one; any (article before a vowel sound)",
                "the", "the particular one (definite article)", "and", "also; in addition",
                "or", "used to give a choice", "but", "however; except", "of", "belonging to; from",
                "to", "towards; in order to", "in", "inside; during", "on", "touching the top of; about",
                "for", "intended for; because of", "with", "together with; using", "from", "starting at",
                "by", "near; through the action of", "at", "in or near a place or time",
                "as", "in the same way; while", "is", "third person of 'be': exists; equals",
                "are", "plural of 'is'", "be", "to exist; to have a quality", "was", "past of 'is'",
                "have", "to own; to hold", "not", "used to make a negative", "this", "the one here",
                "that", "the one there", "it", "the thing mentioned", "they", "those people or things",
                "we", "the speaker and others", "you", "the person spoken to", "can", "be able to",
                "will", "used for the future", "more", "a greater amount", "many", "a large number of",
                "people", "men, women and children", "time", "the passing of minutes, days and years",
                "year", "a period of twelve months", "day", "a period of 24 hours", "work", "a job; to do a job",
                "study", "to learn about a subject", "learn", "to get knowledge or skill", "word", "a unit of language",
                "language", "a system of words used by people", "student", "a person who studies",
                "teacher", "a person who teaches", "school", "a place where children learn",
                "city", "a large town", "country", "a nation with its own land and government",
                "world", "the earth and all its people", "government", "the group that rules a country",
                "environment", "the natural world around us", "economy", "the money and trade of a country",
                "education", "teaching and learning", "health", "the condition of the body and mind",
                "important", "of great value or effect", "increase", "to become larger", "decrease", "to become smaller",
                "significant", "large or important enough to notice", "analyse", "to examine in detail",
                "analysis", "a detailed examination", "argue", "to give reasons for an opinion",
                "benefit", "an advantage; to be helped", "challenge", "a difficult task",
                "consequence", "a result of an action", "data", "facts and numbers", "evidence", "facts that show something is true",
                "factor", "one thing that causes a result", "issue", "an important subject or problem",
                "impact", "a strong effect", "research", "careful study to find new facts",
                "society", "people living together in a community", "technology", "science used in practical ways",
                "trend", "a general direction of change", "development", "growth; progress",
                "population", "the number of people living in a place", "pollution", "damage to air, water or land",
                "climate", "the usual weather of a place", "energy", "power used to do work",
                "resource", "something useful that can be used", "approach", "a way of dealing with something",
                "concept", "an idea", "contribute", "to give or add to something", "establish", "to set up; to prove",
                "estimate", "to guess a size or value", "indicate", "to show; to point out", "require", "to need",
                "percent", "in each hundred", "rate", "speed or frequency", "graph", "a diagram of numbers",
                "chart", "a drawing that shows information", "essay", "a short piece of writing on a subject",
                "opinion", "what someone thinks", "advantage", "something that helps", "disadvantage", "something that makes things harder",
                "lesson", "a period of teaching", "news", "new information about events", "read", "to look at and understand words",
                "write", "to put words on paper", "listen", "to pay attention to sound", "speak", "to say words",
                "good", "of high quality", "new", "recently made", "old", "having lived or existed a long time",
                "big", "large", "small", "little in size", "abandon", "to leave and not return",
                "accurate", "correct in every detail", "achieve", "to succeed in doing", "adequate", "enough",
                "affect", "to change or influence", "alternative", "another possibility", "annual", "happening once a year",
                "apparent", "easy to see", "assess", "to judge the value of", "available", "able to be had or used",
                "crucial", "extremely important", "decline", "to become less", "diverse", "very different; varied",
                "enormous", "very large", "essential", "completely necessary", "fluctuate", "to go up and down",
                "global", "of the whole world", "obvious", "easy to see or understand", "phenomenon", "something that happens or exists",
                "rapid", "very quick", "sufficient", "enough", "sustainable", "able to continue without harm",
                "vital", "necessary; essential"
        };
        for (int i = 0; i < data.length; i += 2) {
            WORDS.put(data[i], data[i + 1]);
        }
    }

    private final Context context;
    private AlertDialog dialog;

    public DictionaryDialogGlobe(Context context) {
        this.context = context;
    }

    /** Finds the meaning of a word, also trying it without a plural or tense ending. */
    static String lookUp(String word) {
        String[] endings = {"", "s", "es", "ed", "d", "ing", "ies", "ly"};
        String[] replacements = {"", "", "", "", "", "", "y", ""};
        for (int i = 0; i < endings.length; i++) {
            if (word.endsWith(endings[i]) && word.length() > endings[i].length()) {
                String meaning = WORDS.get(word.substring(0, word.length() - endings[i].length()) + replacements[i]);
                if (meaning != null) {
                    return meaning;
                }
            }
        }
        return null;
    }

    public void translate(String q) {
        final String word = q.trim().toLowerCase(Locale.US).replaceAll("^[^\\p{L}]+|[^\\p{L}]+$", "");
        final String meaning = lookUp(word);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(word)
                .setMessage(meaning != null ? meaning : "No meaning found for \"" + word + "\".")
                .setNegativeButton("Close", null);
        if (meaning != null) {
            builder.setPositiveButton("Save to word list", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    VocabularyDao dao = new DicApp(context).getDaoSession().getVocabularyDao();
                    if (dao.queryBuilder().where(VocabularyDao.Properties.Word.eq(word)).count() == 0) {
                        dao.insert(new Vocabulary(null, word, meaning));
                    }
                    Toast.makeText(context, "\"" + word + "\" is in your word list", Toast.LENGTH_SHORT).show();
                }
            });
        }
        dialog = builder.show();
    }
}
