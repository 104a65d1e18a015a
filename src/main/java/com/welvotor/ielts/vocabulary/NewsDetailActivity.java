/*
 * Displays a news article whose URL arrives in the "link" intent extra. It downloads the page as a
 * string with Ion using a mobile browser user-agent, then renders that HTML in a WebViewBase. Word
 * selections reported by page JavaScript go through textSelectionListener to translateWord.
 * translateWord opens the dictionary dialog when auto-translate is on and sometimes shows a FAN
 * interstitial. The toolbar menu item switches auto-translate on and off.
 */
package com.welvotor.ielts.vocabulary;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.dictionarylibrary.DictionaryDialogGlobe;
import com.welvotor.dictionarylibrary.TextSelectionListener;
import com.welvotor.dictionarylibrary.TranslateWordListenner;
import com.welvotor.dictionarylibrary.WebViewBase;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;

import java.util.Random;

public class NewsDetailActivity extends AppCompatActivity implements TranslateWordListenner {
    WebViewBase content;
    private ActionBar ab;
    private Toolbar toolbar;
    MyApp app;
    TrungstormsixHelper helper;
    /**
     * Auto-translate starts on; the menu item flips it.
     */
    boolean isTranslate = true;
    DictionaryDialogGlobe dicDialog;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();
        app = (MyApp) getApplication();
        // Preloads a FAN interstitial for translateWord. This has an effect only if
        // InitFANInterstitialAd already ran elsewhere in the process.
        app.loadFANInterstitialAd();
        helper = new TrungstormsixHelper(this);
        content = findViewById(R.id.content);
        String link = getIntent().getStringExtra("link");
        content.setWebChromeClient(new WebChromeClient());
        content.getSettings().setBuiltInZoomControls(true);
        content.getSettings().setSupportZoom(true);
        // The selection listener and the dictionary dialog are set up before the page loads, so
        // dicDialog exists before any word can be selected.
        content.putTextSelectionListener(textSelectionListener);
        _initDictionaryDialog();
        _load(link);
    }

    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.translate_news, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.translate) {
            // Each tap flips the flag and swaps the icon to match, with a toast naming the new
            // state.
            isTranslate = !isTranslate;
            if (isTranslate) {
                item.setIcon(R.drawable.ic_translate_on);
                helper.toast("Auto translate is on!");
            } else {
                item.setIcon(R.drawable.ic_translate_off);
                helper.toast("Auto translate is off!");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private TextSelectionListener textSelectionListener = new TextSelectionListener() {


        /**
         * javascript function which detects click event
         *
         * @param word
         */
        @Override
        @JavascriptInterface
        public void jsSelectWord(String word) {
            System.out.println("Activity translate " + word);
            translateWord(word.toString());
        }

        /**
         * javascript function which is responsible for errors
         *
         * @param msg
         */
        @Override
        @JavascriptInterface
        public void jsError(String msg) {
            System.err.println("Javascript error: " + msg);
        }

    };

    /**
     * Offline, this returns at once: no spinner is shown and the view stays empty. Otherwise the
     * spinner stays up until the request's callback runs.
     */
    public void _load(String link) {

        if (!helper.isInternetConnected()) {
            return;
        }

        progress = new ProgressDialog(this);
        progress.setMessage("Loading content...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        Ion.with(this)
                .load(link).setHeader("user-agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Mobile Safari/537.36").asString().withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception ex, Response<String> response) {
                        // Only an HTTP 200 response is rendered. A failed request, which gives a
                        // null response, or any other status just closes the spinner.
                        if (response != null && response.getHeaders().code() == 200) {
                            Log.v("result", response.getResult());
                            String data = response.getResult();
                            // Replaces the exact head tag carrying the Open Graph prefix attribute
                            // with a plain head tag before rendering; pages without that exact tag
                            // pass through unchanged.
                            data = data.replace("<head prefix=\"og: http://ogp.me/ns#\">", "<head> ");
                            content.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                        }
                        progress.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Leaving while the page loads must not leak the progress window.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    private void _initDictionaryDialog() {
        dicDialog = new DictionaryDialogGlobe(this);
    }


    @Override
    public void translateWord(String word) {
        if (isTranslate)
            dicDialog.translate(word);
        if (helper.isShowAd()) {
            // nextInt(100) <= 18 matches 19 of the 100 values, so each selected word has about a
            // 19% chance of an ad. This holds even when auto-translate is off, as long as
            // helper.isShowAd() is true.
            if (new Random().nextInt(100) <= 18)
                app.showFANInterstitialAd();
        }
    }
}
