/*
 * Runs a multiple-choice vocabulary quiz for one category, chosen by the "catId" intent extra.
 * Each round, changeQuestion asks the database for the category's test list, shows the first
 * word's meaning with that word blanked out, and offers every word in the list, shuffled, as
 * radio-button choices. The fields total, correct, isAnsered and audioLink are shared between
 * changeQuestion, the answer click listeners and the audio methods. The static datasource is
 * opened in onCreate before the first round and closed in onDestroy. When the list comes back
 * empty, the score goes to ResultActivity, or a dialog offers to finish or reset.
 */
package com.welvotor.ielts.vocabulary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AdHelper;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.TypeData;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class testActivity extends BaseActivity {
    private Toolbar toolbar;
    private ActionBar ab;
    /**
     * Category whose words are tested; 0 when the intent carries no "catId" extra.
     */
    int catId = 0;
    /**
     * Counts each question shown plus each wrong pick, so a question answered wrong once and then
     * right adds 2 here and 1 to correct.
     */
    int total;
    int correct = 0;
    RadioGroup rdg;
    TextView mean;
    ImageView play, next;
    RelativeLayout wpmean;
    TextView cresult;
    /**
     * Static, and every access goes through the class name, so all instances share the one opened
     * database. Closed and cleared in onDestroy.
     */
    static public IELTSModel datasource;
    TrungstormsixHelper helper;
    Long timeOpen;
    private AdView adView;
    protected AdRequest adRequest;
    private LinearLayout adLayout;

    private InterstitialAd interstitial;

    MediaPlayer mediaPlayer = null;

    /**
     * Shows the interstitial as soon as it loads, so every successful loadAd in changeQuestion
     * ends in a visible ad.
     */
    private AdHelper iniAdListener = new AdHelper(this,false) {
        @Override
        public void onAdLoaded() {
            interstitial.show();
            super.onAdLoaded();
        }
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    };

    /**
     * Set only by a correct pick and cleared at the start of each round; nextQuestion refuses to
     * advance while it is false.
     */
    Boolean isAnsered = false;
    Boolean isPlaying = false;

    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is created if needed and opened before any view work, because
        // changeQuestion, called later in this method, reads from it. A failure here is swallowed,
        // so the screen still builds.
        try {
            datasource = new IELTSModel(this);
            datasource.createDatabase();
            datasource.open();
        } catch (Exception e) {

        }

        this.helper = new TrungstormsixHelper(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(this.toolbar);
        onConfigActionBar();
        Intent intent = this.getIntent();
        this.catId = intent.getIntExtra("catId", 0);
        this.mean = (TextView) this.findViewById(R.id.qmean);
        this.wpmean = (RelativeLayout) this.findViewById(R.id.wpmean);
        this.play = (ImageView) this.findViewById(R.id.play);
        this.next = (ImageView) this.findViewById(R.id.next);
        // The forward icon is tinted with the same colour used for correct answers and drawn at
        // 60dp.
        IconicsDrawable fab_icon = new IconicsDrawable(this).color(getResources().getColor(R.color.correct)).sizeDp(60);
        fab_icon.icon(GoogleMaterial.Icon.gmd_forward);
        this.next.setImageDrawable(fab_icon);
        this.cresult = (TextView) this.findViewById(R.id.cresult);
        this.mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Routes the hardware volume keys to the music stream, the same stream the MediaPlayer
        // plays on.
        try {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
        // Runs before the ad block below, so on the first round interstitial and adRequest have
        // not been set yet and any ad load attempt falls into the catch in changeQuestion.
        this.changeQuestion();

        if(this.helper.isShowAd()) {
            this.adLayout = (LinearLayout) this.findViewById(R.id.adView);

            adView = new AdView(this);
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("ACC8856B7BC8CE4ACF0CFAAC37F1A3CF")
                    .build();
            this.adLayout.setVisibility(View.VISIBLE);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            adLayout.addView(adView);
            adView.loadAd(adRequest);

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
            interstitial.setAdListener(iniAdListener);
        }
        // Start time used by defaultPopup to decide whether Back exits directly.
        this.timeOpen=System.currentTimeMillis();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    /**
     * Advances only after a correct answer; a wrong pick leaves the question open and shows a
     * toast instead.
     */
    public void nextQuestion(View v) {
        if (this.isAnsered)
            this.changeQuestion();
        else helper.toast("Please choose your answer first!");
    }

    /**
     * Zeroes both counters, passes (0L, 0) to updateTested, then starts a new round.
     */
    public void resetAll() {
        total = 0;
        correct = 0;
        testActivity.datasource.updateTested(0L, 0);
        this.changeQuestion();
    }

    /**
     * Also hides the view that triggered the reset.
     */
    public void resetAll(View view) {
        this.resetAll();
        view.setVisibility(View.GONE);

    }

    public void changeQuestion() {
        TypeData cat = testActivity.datasource.getTypeById(this.catId);
        // The title is rebuilt from the category on every round.
        this.ab.setTitle(cat.getTitle() + " - Test");
        if(this.helper.isShowPopup()){
            // Checked only when total is a multiple of 3 (0, 3, 6, ...). The stored "adrate" minus
            // 3 is the threshold for a 0-99 roll: with adrate 50 the threshold is 47, so 48 of the
            // 100 values pass, about a 48% chance.
            if (this.total%3==0){
                int adRate=helper.getIntPref("adrate",AppConfig.adratePercental)-3;
                Random r = new Random();
                if ((r.nextInt(100)) <= adRate) {

                    try{
                        // The load also stamps PREF_SHOWAD 30 seconds ahead; any exception,
                        // including interstitial never having been created when isShowAd was
                        // false, is swallowed.
                        interstitial.loadAd(adRequest);
                        helper.setLongPref(AppConfig.PREF_SHOWAD,System.currentTimeMillis()+30*1000L);
                    }catch (Exception e){}

                }
            }
        }

        this.isAnsered = false;
        // Every option for this round comes from this list, so its size sets how many choices are
        // shown.
        ArrayList<Voc> vl = testActivity.datasource.getTestVocsByCat(this.catId);
        this.isAnsered = false;
        this.wpmean.setVisibility(View.GONE);
        this.play.setVisibility(View.GONE);
        this.next.setVisibility(View.GONE);
        this.cresult.setVisibility(View.GONE);
        this.rdg = (RadioGroup) this.findViewById(R.id.answers);
        // Old choices are removed because each round adds a fresh set of radio buttons to the same
        // group.
        this.rdg.removeAllViews();
        final RelativeLayout resetAll = (RelativeLayout) this.findViewById(R.id.resetAll);

        this.play.setVisibility(View.GONE);
        TextView lblAnswer = (TextView) this.findViewById(R.id.answerLbl);

        // An empty list ends the test. With at least one question shown this session the score is
        // sent to ResultActivity; otherwise a dialog offers to close or to reset.
        if (vl.size() == 0) {
            lblAnswer.setVisibility(View.GONE);
            resetAll.setVisibility(View.VISIBLE);
            if(this.total>0) {
                Intent i = new Intent(testActivity.this, ResultActivity.class);
                i.putExtra("total", total);
                i.putExtra("correct", correct);
                i.putExtra("title", cat.getTitle());
                startActivity(i);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }else {

                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle("Test Completed!");
                dlg.setMessage( (this.total>0?"Your score is:" + correct + "/" + total + "\n":"") + "You completed all vocabularies test of this topic.\nPlease learn and test other topic.");
                dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int antherId) {
                        testActivity.this.finish();
                    }
                });

                dlg.setNegativeButton("Reset All!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int antherId) {
                        testActivity.this.resetAll();
                    }
                });
                AlertDialog dialog = dlg.create();
                dialog.show();
            }
            // Returns so that no question is built from the empty list.
            return;
        } else {
            resetAll.setVisibility(View.GONE);
            this.wpmean.setVisibility(View.VISIBLE);
            lblAnswer.setVisibility(View.VISIBLE);
        }

        if (vl.size() > 0) {

            // The word to guess is taken before the shuffle, so its position among the choices is
            // random.
            final Voc v = vl.get(0);
            // Counted when the question is shown, before any answer.
            total++;
            // Every occurrence of the word in the meaning becomes a blank. The word is matched as
            // plain text.
            String meanq = v.getMean().replace(v.getEn(), " ____ ");
            // The meaning is rendered as HTML, so markup inside it is interpreted; the first
            // letter is uppercased first.
            this.mean.setText(Html.fromHtml(helper.firstUpperCase(meanq)));

            TextView tresult = (TextView) findViewById(R.id.result);
            tresult.setText("Your result is: " + correct + "/" + total);
            // A fresh nanoTime seed gives a different order each round.
            long seed = System.nanoTime();

            Collections.shuffle(vl, new Random(seed));
            for (final Voc voc : vl) {
                RadioButton ans = new RadioButton(this);
                ans.setText(Html.fromHtml(helper.firstUpperCase(voc.getEn())));
                // Each listener captures its own choice (voc) and the target word (v), and
                // compares them by id, not by text.
                ans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RadioButton rb = (RadioButton) view;
                        if (voc.getId() == v.getId()) {
                            testActivity.this.correct++;
                            rb.setTextColor(ContextCompat.getColor(testActivity.this, R.color.correct));
                            // A correct pick disables every choice, so no further clicks can
                            // change the score for this question.
                            for (int i = 0; i < rdg.getChildCount(); i++) {
                                RadioButton rr = (RadioButton) rdg.getChildAt(i);
                                rr.setEnabled(false);
                            }
                            testActivity.this.isAnsered = true;
                            // The play button appears only when there is a connection and the word
                            // has a non-empty audio name; audioLink is built from that name for
                            // playCorrect.
                            if (testActivity.this.isInternetConnected()&&v.getAudio()!=null&&!v.getAudio().isEmpty()) {
                                testActivity.this.play.setVisibility(View.VISIBLE);
                                testActivity.this.play.setImageResource(R.drawable.ic_audio_off);
                                testActivity.this.audioLink = "http://api.vocabulary-app.example/audio/ielts/"+v.getAudio();
                            }
                            testActivity.this.cresult.setVisibility(View.VISIBLE);
                            testActivity.this.cresult.setText("Perfect ^^");
                            // The correct word is recorded with updateTested(id, 1).
                            testActivity.datasource.updateTested(v.getId(), 1);
                            testActivity.this.cresult.setTextColor(ContextCompat.getColor(testActivity.this, R.color.correct));
                            testActivity.this.next.setVisibility(View.VISIBLE);

                        } else {
                            // A wrong pick adds to total without ending the question; the same
                            // choice is made unclickable below, so it cannot be counted twice.
                            testActivity.this.total++;
                            rb.setTextColor(Color.RED);
                            testActivity.this.cresult.setVisibility(View.VISIBLE);
                            testActivity.this.cresult.setText("Wrong Answer!!!");
                            testActivity.this.cresult.setTextColor(Color.RED);

                        }
                        TextView tresult = (TextView) findViewById(R.id.result);
                        tresult.setText("Your result is: " + correct + "/" + total);
                        view.setClickable(false);


                    }
                });
                this.rdg.addView(ans);
            }


        }


    }

    String audioLink = null;
    String fileDir = null;

    /**
     * Plays the audio prepared by the last correct answer; if playback setup throws, the play
     * button is hidden instead.
     */
    public void playCorrect(View play) {
        try {
            this.play.setImageResource(R.drawable.ic_audio_off);
            if (this.audioLink != null && this.audioLink != "") {
                this.playMp3(this.audioLink);
            }
        } catch (IllegalStateException e) {
            play.setVisibility(View.GONE);
        } catch (Exception e) {
            play.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when offline. Otherwise it resets the shared player and starts an asynchronous
     * prepare; playback begins in onPrepared once buffering finishes.
     */
    public void playMp3(String urlMp3) {

        if (!this.isInternetConnected()) {
            return;
        }
        try {
            // A reset returns the player to its idle state, which setDataSource requires when the
            // player was used for an earlier clip.
            this.mediaPlayer.reset();
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        testActivity.this.play.setImageResource(R.drawable.ic_audio_off);
                        testActivity.this.isPlaying = false;
                    } catch (Exception e) {

                    }
                }
            });
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDataSource(urlMp3);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer arg0) {
                    // Called when buffering is complete, OK to start
                    // playing
                    mediaPlayer.start();
                }
            });

            // Returning false makes MediaPlayer call the completion listener after an error, so
            // the icon and isPlaying are restored on that path too.
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    play.setImageResource(R.drawable.ic_audio_off);
                    try {
                        mediaPlayer.reset();
                    } catch (Exception e) {

                    }
                    Log.e("play media", " play media error");
                    return false;
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Releases the player and closes the database this screen opened.
        mediaPlayer.release();
        testActivity.datasource.close();
        testActivity.datasource = null;
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back is routed through defaultPopup rather than the default finish.
        this.defaultPopup();
    }

    public void defaultPopup(){
        Long tsLong = System.currentTimeMillis();
        // Within 240 seconds (four minutes) of opening, Back simply finishes; after that, a dialog
        // promoting a grammar app is shown.
        if(tsLong- this.timeOpen < 240*1000L){
            this.finish();
        }else {
            final Dialog dialog = new Dialog(testActivity.this);

            dialog.setContentView(R.layout.dialog_layout);
            dialog.setTitle("Improve your grammar???");
            RelativeLayout ieltsspeaking=(RelativeLayout)dialog.findViewById(R.id.englishgrammar);
            TextView tv=(TextView)ieltsspeaking.findViewById(R.id.text);
            ImageView im=(ImageView) ieltsspeaking.findViewById(R.id.image);
            tv.setText("Learn and Test English Grammar - Free!");
            im.setImageResource(R.drawable.ic_english_grammar);
            ieltsspeaking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.gotoApp("com.example.englishgrammar");
                }
            });
            RelativeLayout ieltsLessening=(RelativeLayout)dialog.findViewById(R.id.englishlistening);
            // Only the grammar entry of the shared dialog layout is used; the listening entry is
            // hidden.
            ieltsLessening.setVisibility(View.GONE);


            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

            // If the promoted app is already installed, the button reads "Learn Now"; otherwise it
            // keeps the layout's text.
            if(this.helper.isAppInstalled("com.example.englishgrammar")){
                dialogButton.setText("Learn Now");
            }
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    helper.gotoApp("com.example.englishgrammar");
                    dialog.dismiss();
                }
            });
            Button dialogCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel both closes the dialog and leaves the screen.
                    testActivity.this.finish();
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }
    /**
     * Builds a query from the text: spaces become '+' and newlines become '.', so "give up"
     * becomes "give+up"; other reserved or non-ASCII characters are escaped.
     */
    public final void speakText(String word, String msg) {
        String word2 = word;
        // When offline, shows a toast, resets the play icon, and returns without building a query.
        if (!this.helper.isInternetConnected()) {
            this.helper.toast("please connect to internet to listen to this audio!");
            this.play.setImageResource(R.drawable.ic_audio_off);
            return;
        }
        word2 = word2.replace(' ', '+');
        word2 = word2.replace('\n', '.');
        // The '+' characters are passed as allowed, so Uri.encode keeps them as word separators
        // instead of escaping them.
        this.playMp3("http://vocabulary-app.example/get_audios.php?q=" + Uri.encode(word2, "+"));

    }

}
