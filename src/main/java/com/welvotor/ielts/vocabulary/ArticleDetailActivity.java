/*
 * Shows one stored article in a web view, looks up tapped words in a dictionary dialog, and mixes
 * in ads, a free-lesson counter and an upgrade path. onCreate opens the database, loads the
 * article named by the "id" extra, renders it through setContent and routes the page's word
 * selections to translateWord. The menu toggles translation, downloads the article again from the
 * server, shares the app, or starts the upgrade flow, and purchase results show or hide the
 * upgrade item and the ad layout. finish may show an interstitial, blanks the page, and credits a
 * free lesson when reading was timed long enough.
 */
package com.welvotor.ielts.vocabulary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.dictionarylibrary.DictionaryDialogGlobe;
import com.welvotor.dictionarylibrary.TextSelectionListener;
import com.welvotor.dictionarylibrary.TranslateWordListenner;
import com.welvotor.dictionarylibrary.WebViewBase;
import com.welvotor.ielts.vocabulary.billing.OcBilling;
import com.welvotor.ielts.vocabulary.billing.PurchaseOkListener;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Article;
import com.welvotor.ielts.vocabulary.view.PlayAudioView;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements TranslateWordListenner {
   private ActionBar ab;

   private LinearLayout adLayout;
   MyApp app;
   Article article;
   WebViewBase content;
   IELTSModel datasource;
   DictionaryDialogGlobe dicDialog;
   public TrungstormsixHelper helper;
   int id;
   private CharSequence mTitle;
   OcBilling ocBilling;
   MenuItem proMenu;
   private Toolbar toolbar;
   /**
    * Stays 0 unless onCreate starts timing for a user who neither sees ads nor owns the pro
    * version; finish treats 0 as "not timed".
    */
   Long read_time = 0L;

   private TextSelectionListener textSelectionListener;
   {
      // Both methods carry @JavascriptInterface so script in the page can call them; a selected
      // word goes through translateWord, so the isTranslate switch gates selections too.
      textSelectionListener = new TextSelectionListener() {

         @Override
         @JavascriptInterface
         public void jsError(String msg) {
            System.err.println("Javascript error: " + msg);
         }

         @Override
         @JavascriptInterface
         public void jsSelectWord(String text) {
            translateWord(text);
         }
      };
   }

   boolean isTranslate;

   public ArticleDetailActivity() {
      // Instance initializers run before this body, so the selection listener already exists here;
      // translation starts enabled.
      this.isTranslate = true;
      this.pause = false;
   }

   private void onConfigActionBar() {
      this.ab = getSupportActionBar();
   }

   protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      helper = new TrungstormsixHelper(this);
      setContentView(R.layout.activity_article_detail);
      toolbar = findViewById(R.id.tool_bar);
      setSupportActionBar(toolbar);
      onConfigActionBar();
      app = (MyApp) getApplication();
      app.loadAdmobInterstitialAd();
      app.loadFANInterstitialAd();
      // Falls back to article 1 when the launching intent carries no "id" extra.
      id = getIntent().getIntExtra("id", 1);
      // createDatabase runs before open; any exception from these three steps is caught without a
      // message.
      try {
         datasource = new IELTSModel(this);
         datasource.createDatabase();
         datasource.open();
      } catch (Exception ex) {
      }
      article = datasource.getArticleById(id);
      // restoreActionBar reads both ab and mTitle, so it has to come after onConfigActionBar and
      // this assignment.
      mTitle = article.getTitle();
      restoreActionBar();
      _initDictionaryDialog();
      content = findViewById(R.id.content);
      content.getSettings().setBuiltInZoomControls(true);
      content.getSettings().setSupportZoom(true);
      content.putTextSelectionListener(textSelectionListener);
      setContent();
      adLayout = findViewById(R.id.adView);

      if (helper.isShowAd()) {
         app._loadBanner(this, helper);
      }
      if (helper.isShowPopup()) {
         // With the default of 5 the bound is 7: a draw of 0 or 1 (2 in 7) shows the first
         // interstitial, 2 (1 in 7) shows the other, and 3 to 6 show nothing.
         int adrate = helper.getIntPref("adrate", 5) + 2;
         // Math.max keeps the bound at least 1, because Random.nextInt throws on a zero or
         // negative bound.
         int _rand = new Random().nextInt(Math.max(adrate, 1));
         if (_rand < 2) {
            try {
               app.showAdmobInterstitialAd(this, helper);
               // Stores a time 30 seconds ahead under PREF_SHOWAD; finish stores only 20 seconds
               // ahead on its matching path.
               helper.setLongPref(AppConfig.PREF_SHOWAD, System.currentTimeMillis() + 30000);
            } catch (Exception e) {
            }
         } else if (_rand < 3) {
            app.showFANInterstitialAd();
         }
      }

      if (!helper.isShowAd() && !helper.isProVersion()) {
         read_time = System.currentTimeMillis();
         // The count of credited lessons is taken from 80; with 3 credited the toast reads "you
         // have 77 free lesson(s)!".
         int free_less_no = 80 - helper.getIntPref("free_lesson", 0);
         helper.toast("you have " + free_less_no + " free lesson(s)!");
      }

      ocBilling = new OcBilling(helper, this);
      // Billing results arrive through this listener; only the two purchase outcomes act, and the
      // setup callbacks are left empty.
      ocBilling.setOnPurchaseOkListener(new PurchaseOkListener() {
         @Override
         public void onPurchasesOk() {
            // proMenu is null until onCreateOptionsMenu runs, so purchase results arriving earlier
            // change neither the menu nor the ad layout.
            if (proMenu != null) {
               proMenu.setVisible(false);
               adLayout.setVisibility(View.GONE);
            }
         }

         @Override
         public void onPurchasesFalse() {
            if (proMenu != null) {
               proMenu.setVisible(true);
               adLayout.setVisibility(View.VISIBLE);
            }
         }

         @Override
         public void onSetupFinish(List<SkuDetails> skuDetails) {
         }

         @Override
         public void onSetupFinishSetPrice(String price) {
         }
      });
   }

   private void _initDictionaryDialog() {
      dicDialog = new DictionaryDialogGlobe(this);
   }

   public void translateWord(String q) {
      if (isTranslate) {
         dicDialog.translate(q);
         if (helper.isShowAd()) {
            // The default comes from AppConfig.adratePercental when no "adrate" preference is
            // stored.
            int rate = helper.getIntPref("adrate", AppConfig.adratePercental);
            int _rand = new Random().nextInt(100);
            // The draw is 0 to 99, so with a rate of 40 any value up to 25 shows the ad (26 in
            // 100); a rate of 14 or less never does.
            if (_rand <= rate - 15) {
               app.showFANInterstitialAd();
            }
         }
      }
   }

   protected void onResume() {
      super.onResume();
      if (helper.isShowAd()) {
         app._reloadFaceBanner();
      }
      try {
         // The web view is resumed only when pause is set; both the field initializer and the
         // constructor start it as false.
         if (pause) {
            content.onResume();
         }
      } catch (Exception e) {
      }
   }

   public void restoreActionBar() {
      ab.setDisplayShowTitleEnabled(true);
      ab.setTitle(mTitle);
      ab.setDisplayHomeAsUpEnabled(true);
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.article_detail, menu);
      // The item is captured before a possible removal so the purchase callbacks have something to
      // hide or show.
      proMenu = menu.findItem(R.id.gopro);
      if (AppConfig.IS_PRO) {
         menu.removeItem(R.id.gopro);
      }
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      switch (id) {
         case R.id.gopro:
            // Without subscription support the user is sent to the separate pro package instead.
            if (ocBilling.areSubscriptionsSupported()) {
               ocBilling.queryPurchases();
               return true;
            }
            helper.gotoApp("com.welvotor.ieltsvocabulariespro");
            return true;
         case R.id.share:
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.welvotor.ielts.vocabulary");
            startActivity(Intent.createChooser(sharingIntent, "Share this to your friends!"));
            return true;
         case R.id.sync:
            syncLessons();
            return true;
         case R.id.translate:
            // This case breaks out to the superclass call instead of returning true like the other
            // handled items; ids not listed here, such as home-up, also reach that call.
            isTranslate = !isTranslate;
            if (isTranslate) {
               item.setIcon(R.drawable.ic_translate_on);
               helper.toast("Auto translate is on!");
               break;
            }
            item.setIcon(R.drawable.ic_translate_off);
            helper.toast("Auto translate is off!");
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   protected void onStart() {
      super.onStart();
   }

   protected void onStop() {
      super.onStop();
   }

   public void finish() {
      if (helper.isShowPopup()) {
         int rate = helper.getIntPref("adrate", AppConfig.adratePercental);
         Random _rand = new Random();
         // A rate of 30 passes on draws 0 to 30 (31 in 100); a second, independent draw then picks
         // the first interstitial when it is at least AppConfig.faceBookAdRate and the other one
         // otherwise.
         if (_rand.nextInt(100) <= rate) {
            if (_rand.nextInt(100) >= AppConfig.faceBookAdRate) {
               app.showAdmobInterstitialAd(this, helper);
               helper.setLongPref(AppConfig.PREF_SHOWAD, System.currentTimeMillis() + 20000);
            } else {
               app.showFANInterstitialAd();
            }
         }
      }

      try {
         // Pausing the view and loading a blank page stop the article page before the activity
         // finishes; errors here are ignored so finishing still goes ahead.
         content.onPause();
         content.loadUrl("about:blank");
      } catch (Exception e) {
      }
      super.finish();
      Long current = System.currentTimeMillis();
      // Credits one lesson only when timing began in onCreate and more than 20000 ms have passed;
      // a visit of 15 seconds adds nothing.
      if (read_time != 0 && current - read_time > 20000) {//plus 1 to free lesson
         helper.setIntPref("free_lesson", helper.getIntPref("free_lesson") + 1);
      }
   }

   boolean pause;
   {
      pause = false;
   }

   protected void onPause() {
      super.onPause();
   }

   protected void onDestroy() {
      // The database opened in onCreate is closed with the screen, also when it is recreated.
      datasource.close();
      super.onDestroy();
   }

   private void syncLessons() {
      if (helper.isInternetConnected()) {
         final ProgressDialog progress;
         progress = new ProgressDialog(this);
         progress.setMessage("Updating lesson");
         progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progress.setIndeterminate(true);
         // The dialog cannot be cancelled, so the user waits until the callback below dismisses
         // it.
         progress.setCancelable(false);
         progress.show();
         // The request asks for the current article id under the server's article path; the
         // callback receives the reply as a string.
         Ion.with(this).load(AppConfig.SERVER_LINK_APIV1 + "/article/" + id).asString().setCallback(
                 new FutureCallback<String>() {
                    public void onCompleted(Exception e, String result) {
                       try {
                          // A reply that is not valid JSON, a missing key or a database error
                          // lands in one of the two catches, so the dismiss call below runs on
                          // every path.
                          JSONObject obj = new JSONObject(result);
                          int _id = obj.getInt("id");
                          String _title = obj.getString("title");
                          String _content = obj.getString("article");
                          int _status = obj.getInt("status");
                          int _category = obj.getInt("category");
                          int _is_pro = obj.getInt("is_pro");
                          String _audio = obj.getString("audio");
                          // Writes an empty string as the fourth value, then reloads by the id
                          // returned by the server before rendering again.
                          datasource.updateArticle(_id, _title, _content, "", _status, _category, _is_pro, _audio);
                          article = datasource.getArticleById(_id);
                          setContent();
                       } catch (JSONException je) {
                          je.printStackTrace();
                          helper.toast("Could not update the lesson!");
                       } catch (Exception ex) {
                          helper.toast("Could not update the lesson!");
                       }
                       progress.dismiss();
                    }
                 });
      } else {
         helper.toast("Please connect to internet!");
      }
   }

   private void setContent() {
      // The stored HTML is wrapped in a bare document and loaded without a base URL, so it is
      // shown as UTF-8 text/html.
      content.loadDataWithBaseURL(null, "<html><head>  </head><body>" + article.getContent() + "</body></html>",
              "text/html", "UTF-8", null);
      // The player is added only when the audio value is longer than 4 characters. The wrapper is
      // cleared first so a re-sync neither stacks a second player nor keeps one for audio that is
      // gone.
      LinearLayout playerWrapper = findViewById(R.id.audioControlWrapper);
      playerWrapper.removeAllViews();
      if (article.getAudio() != null && article.getAudio().length() > 4) {
         PlayAudioView audioView = new PlayAudioView(this);
         audioView._init(helper, article);
         playerWrapper.addView(audioView);
      }
   }
}
