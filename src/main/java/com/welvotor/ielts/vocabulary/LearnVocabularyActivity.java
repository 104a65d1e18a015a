/*
 * Shows one vocabulary word as a spelling exercise. The word is loaded from the local database by
 * the intent's "id". Its meaning, or a prompt to buy the pro version, starts hidden until showMean
 * reveals it. Its letters become shuffled tiles that must be tapped in the word's order, with a
 * right or error sound when audio is enabled. rememberThisVoc marks the word as learned and closes
 * the screen. A full-screen ad may be shown at random on open.
 */
package com.welvotor.ielts.vocabulary;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.io.IOException;
import java.util.Random;

import org.apmem.tools.layouts.FlowLayout;

public class LearnVocabularyActivity extends BaseActivity {

    private Toolbar toolbar;
    TrungstormsixHelper helper;
    private ActionBar ab;
    private LinearLayout adLayout;
    TextView typeVoc, vocDescription;
    String voc_text;
    /**
     * Static, so every new instance of this screen replaces it; rememberThisVoc writes through it.
     * Closed and cleared in onDestroy.
     */
    public static IELTSModel datasource;
    Voc voc;
    /**
     * Index in voc_text of the letter the next correct tap must match. It rises by one per correct
     * tap and reaches the word's length when the word is complete.
     */
    int chart_at = 0;
    /**
     * Letters typed correctly so far, shown in typeVoc. It is always a prefix of voc_text.
     */
    StringBuilder currentTypeVoc = new StringBuilder();
    private Long timeClikAd = 0L;

    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }
    MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_vocabulary);
        // Find the toolbar view inside the activity layout
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();
        app = (MyApp)getApplication();
        helper = new TrungstormsixHelper(this);

        try {
            datasource = new IELTSModel(this);
            // open the database
            datasource.createDatabase();
            datasource.open();
        } catch (Exception e) {
        }

        Intent intent = getIntent();
        // Without an "id" extra, the word with id 1 is loaded.
        Long id = intent.getLongExtra("id", 1);
        voc = datasource.getVocById(id);
        voc_text = voc.getEn();
        typeVoc = (TextView) findViewById(R.id.typeVoc);
        vocDescription = (TextView) findViewById(R.id.vocDescription);
        // Both TextViews must be found before _setVocToLearn, which writes the meaning into
        // vocDescription and the typed letters into typeVoc.
        _setEnableAudioImage();
        _setVocToLearn();
        app._loadBanner(this,helper);
        _loadAds();


    }


    public void enableAudio(View v) {
        // The preference defaults to true, so on a fresh install the first call turns audio off.
        // The icon is then redrawn to match the new value.
        boolean audio = helper.getBoolPref("enable_audio", true);

        helper.setBoolPref("enable_audio", !audio);

        _setEnableAudioImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_learn_typing, menu);


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_contact:
                _sendEmail();
                return true;
            case R.id.action_site:
                _goToUrl("http://www.site.example/");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    private void _goToUrl(String s) {

        Uri uriUrl = Uri.parse(s);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);

    }

    protected void _sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Email - English Vocabulary (PicVoc)!");
        startActivity(Intent.createChooser(emailIntent,
                "Please enter your message!!!"));

    }

    private void _setEnableAudioImage() {

        ImageView imageView = (ImageView) findViewById(R.id.audio);
        IconicsDrawable iconicsDrawable = new IconicsDrawable(this).sizeDp(20);
        try {
            // Audio on gives a green volume-up icon and audio off a red volume-off icon. If
            // reading the preference throws, the drawable keeps no icon but is still set on the
            // view.
            boolean enable_audio = helper.getBoolPref("enable_audio", true);
            if (enable_audio) {
                iconicsDrawable.icon(FontAwesome.Icon.faw_volume_up).color(0xFF006400);

            } else {
                iconicsDrawable.icon(FontAwesome.Icon.faw_volume_off).color(Color.RED);
            }
        } catch (Exception e) {
        }

        imageView.setImageDrawable(iconicsDrawable);

    }


    public void showMean(View view) {
        // Hides the tapped view, for example a "show meaning" button, so the meaning can only be
        // revealed once per screen.
        view.setVisibility(View.GONE);
        vocDescription.setVisibility(View.VISIBLE);
    }


    /**
     * Shuffles the characters of the builder in place and returns the result.
     */
    public static String shuffle(StringBuilder input) {
        Random random = new Random();
        int rand;
        // Swaps position i with a random position below i. The length and the set of characters
        // stay the same, so the tiles hold exactly the word's letters. For "cat", i = 2 swaps 't'
        // with 'c' or 'a', then i = 1 swaps the first two.
        for (int i = input.length() - 1; i > 0; i--) {
            rand = random.nextInt(i);
            char temp = input.charAt(rand);
            input.setCharAt(rand, input.charAt(i));
            input.setCharAt(i, temp);
        }
        return input.toString();
    }

    private void _setVocToLearn() {

        // A pro word on a free install shows a purchase prompt instead of its meaning, and tapping
        // it opens the pro app's listing. The letter tiles are still built below.
        if(voc.getIs_pro() ==1 && !helper.isProVersion()){
            vocDescription.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
            vocDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.gotoApp("com.welvotor.ieltsvocabulariespro");
                }
            });
        }else{
            vocDescription.setText(Html.fromHtml(voc.getMean()));
        }



        FlowLayout container_test = (FlowLayout) findViewById(R.id.container_test);

        // A copy is shuffled so voc_text keeps the correct order that taps are checked against.
        String str_shuffle = LearnVocabularyActivity.shuffle(new StringBuilder(voc_text));
        for (int i = 0; i < voc_text.length(); i++) {

            final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.item_char_test, null);
            final TextView textView = (TextView) view.findViewById(R.id.text);
            // Turns off the default click sound so only the right or error sound plays on a tap.
            textView.setSoundEffectsEnabled(false);
            final Character character = str_shuffle.charAt(i);
            textView.setText(character.toString());
            container_test.addView(view);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Letters are compared by value, so with repeated letters any tile carrying
                    // the expected letter is accepted. For "book", after 'b' either 'o' tile
                    // matches at chart_at = 1, and the other matches at chart_at = 2.
                    if (character.equals(voc_text.charAt(chart_at))) {
                        // Each correct tile is disabled, and there is one tile per letter. After
                        // the last letter every tile is disabled, so chart_at is never used past
                        // the word's end.
                        v.setClickable(false);
                        v.setEnabled(false);
                        chart_at++;
                        currentTypeVoc.append(character);
                        typeVoc.setText(currentTypeVoc);
                        _playNotificationAudio("right.mp3");
                    } else {
                        // play error sound
                        _playNotificationAudio("error.mp3");

                    }

                }
            });

        }
    }

    private void _playNotificationAudio(String file) {

        // With audio off, neither sound is played.
        boolean enable_audio = helper.getBoolPref("enable_audio", true);
        if(!enable_audio){
            return;
        }
        AssetFileDescriptor afd;
        try {
            // Sounds are read from the app's assets. Offset and length are passed because the
            // asset is a slice of a larger file, and the descriptor is closed once the player has
            // it. A missing asset throws IOException and no sound is played.
            afd = getAssets().openFd(file);

            // create MediaPlayer
            MediaPlayer explosionMP = new MediaPlayer();
            explosionMP.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() blocks until the asset is ready, then start() plays it; the player is
            // released once the sound ends.
            explosionMP.prepare();
            explosionMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            explosionMP.start();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
    public static final Long TIME_AD = 4000l;
    public void rememberThisVoc(View view) {
        // Marks this word as learned through the shared model, then closes the screen.
        datasource.updateVocLearn(voc.getId());
        finish();

    }

    public void closeAcrivity(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes this screen's connection and lets go of the screen the model was opened with.
        datasource.close();
        datasource = null;
        super.onDestroy();
    }

    private void _loadAds() {
        //Full Screen
        try {
        // adrate is the stored percentage minus 5, and a draw of 0 to 99 shows an ad when it is at
        // most that. For example, a stored 30 becomes 25, so draws 0 to 25 qualify. The same draw
        // then picks the ad type: below faceBookAdRate minus 10 gives the first kind, below
        // faceBookAdRate plus 10 gives the second kind, and a higher draw shows nothing.
        if (helper.isShowPopup()) {
            int adrate  =helper.getIntPref("adrate",AppConfig.adratePercental);
            adrate = adrate -5;
            Random r = new Random();
            int randRate = r.nextInt(100);
                if (randRate <= adrate){
                    /**
                     * random two types Ads
                     */
                    if (randRate < AppConfig.faceBookAdRate-10) {
                        app.showFANInterstitialAd();
                    } else if (randRate < AppConfig.faceBookAdRate+10) {
                        app.showAdmobInterstitialAd(this,helper);
                        // Stores a time 10 seconds from now under PREF_SHOWAD after the
                        // interstitial is requested.
                        long  clickAd = System.currentTimeMillis()+10000;
                        helper.setLongPref(AppConfig.PREF_SHOWAD,clickAd);
                    }
                }
        }
        } catch (Exception e) {
        }

    }

}
