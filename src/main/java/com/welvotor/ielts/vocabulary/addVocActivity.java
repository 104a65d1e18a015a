/*
 * Form for adding a new word or editing an existing one, with a meaning and one example sentence,
 * saved to the local database and, when online, posted to a remote endpoint. onCreate reads
 * "catId" (default 1) and "vocId" (0 means a new word) from the intent, opens its own model and
 * fills the fields when editing. saveVoc validates the input, writes the example, the word, their
 * links and the sync flag, then closes the model and finishes. onDestroy closes the model again
 * inside a try block.
 */
package com.welvotor.ielts.vocabulary;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.koushikdutta.ion.Ion;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Sentence;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.util.ArrayList;

public class addVocActivity extends BaseActivity {

    private Toolbar toolbar;
    private ActionBar ab;
    private CharSequence mTitle;
    private TrungstormsixHelper helper;
    EditText EdWord, EdMean, EdExample;
    int id;
    /**
     * exId holds the id of the example being edited or created, and stays 0 when there is none.
     */
    Long CatId, exId = 0L;
    IELTSModel datasource;
    Voc voc;
    private MyApp app;

    private void onConfigActionBar() {

        ab = getSupportActionBar();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mTitle = "Add New Vocabulary";
        helper = new TrungstormsixHelper(this);
        app = (MyApp) getApplication();

        setContentView(R.layout.activity_add_voc);

        toolbar = (Toolbar) findViewById(R.id.tool_bar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call

        onConfigActionBar();
        Intent intent = getIntent();
        CatId = intent.getLongExtra("catId", 1);
        // A vocId of 0 keeps the form in add mode; any other value loads that word.
        id = intent.getIntExtra("vocId", 0);
        try {
            datasource = new IELTSModel(this);
            datasource.createDatabase();
            datasource.open();
        } catch (Exception e) {

        }
        restoreActionBar();
        EdWord = (EditText) findViewById(R.id.word);
        EdMean = (EditText) findViewById(R.id.mean);
        EdExample = (EditText) findViewById(R.id.example);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVoc();
            }
        });

        // When editing, only the first stored example is shown in the field, and saving updates it.
        if(id != 0) {
            voc = datasource.getVocById((long) id);

            EdWord.setText(voc.getEn());
            EdMean.setText(voc.getMean());

            ArrayList<Sentence> sentences = datasource.getAllSentenceByVoc((int)voc.getId());
            if(sentences.size() > 0) {
                EdExample.setText(sentences.get(0).getSentence());
                exId = sentences.get(0).getId();
            }

        }
        // Loads the banner ad into this screen.
        app._loadBanner(this, helper);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void restoreActionBar() {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void saveVoc() {
        String word, mean, example;

        word = EdWord.getText().toString();
        mean = EdMean.getText().toString();
        example = EdExample.getText().toString();

        if (word == null) return;

        // Word and meaning must each contain a character other than a space; "   " fails and shows
        // the toast.
        if (word.replace(" ", "").length() > 0 && mean.replace(" ", "").length() > 0) {
            // The example is stored only if it is over 2 characters and longer than the word: word
            // "abate" (5) with "It abated." (10) is stored, while "abate" alone is not.
            if(example.length() > 2 && example.length() > word.length()) {
                if ( exId > 0) {
                    datasource.setSentence(exId, example);
                } else {
                    // user-added examples get ids from 5000 upwards
                    exId = datasource.getMaxIdExample();
                    // With a current maximum of 4210 the new example id is 5000; with 5003 it is
                    // 5004.
                    if(exId < 5000) {
                        exId = 5000L;
                    } else {
                        exId++;
                    }

                    datasource.setSentence(exId, example);
                }
            }

            if (id <= 0) {
                // user-added words get ids from 5000 upwards
                id = datasource.getMaxIdVoc();
                // With a current maximum of 4999 the new word id is 5000; with 5120 it is 5121.
                if(id < 5000) {
                    id = 5000;
                } else {
                    id++;
                }
            }
            // The returned string is treated as the saved word's id; an empty result skips the
            // links and the toast.
            String lastIdVoc = datasource.updateVoc(id, word, mean);

            if(!lastIdVoc.equals("")) {
                // exId stays 0 when no example was stored or loaded, so no link is made.
                if (exId != 0)
                    datasource.setVocSentence(Long.valueOf(lastIdVoc), exId);
                // Only a positive category id links the word to a category.
                if (CatId > 0) {
                    datasource.setVocCat(lastIdVoc, CatId);
                }
                helper.toast("The word \"" + word + "\" is added to your vocabulary!");
            }

            try {

                // Sync runs only for a positive word id and a positive category.
                if(id > 0 && CatId > 0) {

                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String APP_TOKEN = TrungstormsixHelper.getStringPref("api_token", "");

                    if(helper.isInternetConnected()) {
                        // The local flag is set to synced before the request is sent, and the
                        // response is not read.
                        datasource.updateSync(id, true);

                        // Form-encoded POST; exId is sent as "0" when no example was stored or
                        // loaded.
                        Ion.with(this)
                            .load("https://api.vocab-sample.example/api/ielts/saveUserVoc")
                            .setBodyParameter("catId", CatId.toString())
                            .setBodyParameter("id", Long.toString(id))
                            .setBodyParameter("exId", Long.toString(exId))
                            .setBodyParameter("word", word)
                            .setBodyParameter("mean", mean)
                            .setBodyParameter("example", example)
                            .setBodyParameter("deviceId", deviceId)
                            .setBodyParameter("api_token", APP_TOKEN)
                            .asString();
                    } else {
                        // Offline saves are marked unsynced, using the id returned by updateVoc.
                        datasource.updateSync(Long.valueOf(lastIdVoc), false);
                    }
                }

            } catch (Exception e) {
            }

            try {
                // Closed before finish; onDestroy closes it again, and both calls swallow any
                // exception.
                datasource.close();
            } catch (Exception e) {

            }

            finish();
        } else {
            helper.toast("Please enter word and mean!");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            datasource.close();
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
