/*
 * Lists the lessons of one category, chosen by the position passed in the intent's "id", from a
 * local database. That database is first topped up from the server with articles newer than the
 * stored maximum date. The helper and model are static, so the row click listener reaches them
 * through the class. A row opens ArticleDetailActivity unless it is a pro lesson on a free
 * install, or the free-lesson count is exceeded while ads are off. The pro and purchase paths go
 * through OcBilling, whose callbacks hide or show the banner. finish and onDestroy share the job
 * of closing the database.
 */
package com.welvotor.ielts.vocabulary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;
import com.facebook.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.dictionarylibrary.DicApp;
import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.ielts.vocabulary.adapter.ListArticlesAdapter;
import com.welvotor.ielts.vocabulary.billing.OcBilling;
import com.welvotor.ielts.vocabulary.billing.PurchaseOkListener;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Article;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListArticlesActivity extends BaseActivity {

    private Toolbar toolbar;
    private ActionBar ab;
    MyApp app;
    private CharSequence mTitle;
    private int position = 0;
    /**
     * Category id used when the position maps to none of the known categories.
     */
    private int catId = 45;
    public static  TrungstormsixHelper helper ;
    public static IELTSModel datasource;
    OcBilling ocBilling;
    public int cl_count = 0;
    public int is_adblock = 0;


    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }
    protected void onCreate(Bundle savedInstanceState) {
            helper = new TrungstormsixHelper(this);
        Random r = new Random();
         // Overwrites the field's initial 10 with a draw of 0 to 99, used below to decide whether
         // a full-screen ad is shown.
         rand = r.nextInt(100);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_articles);
        // Find the toolbar view inside the activity layout
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();
         app = (MyApp) getApplication();

       app.loadAdmobInterstitialAd();

        mTitle = getTitle();
        // Position 0, the default, selects the first category.
        position = getIntent().getIntExtra("id", 0);

        try {
            datasource = new IELTSModel(this);
            // open the database
            datasource.createDatabase();

            datasource.open();
        } catch (Exception e) {

        }

        // Must run after the database is opened, because it reads the stored maximum date and
        // writes incoming articles.
        syncLessons();


        //banner ad
        try {
            if(helper.isShowAd()) {
                app._loadBanner(this,helper);


            }
        }  catch (Exception e) {
        }

        //full ad
        /* show full ad when the activity starts */
        if (helper.isShowPopup()) {
            // Unlike LearnVocabularyActivity, the test is strict. A stored 30 becomes 25, so draws
            // 0 to 24 show an ad, 25 in 100. A second, independent draw then picks the ad type:
            // below faceBookAdRate gives the first kind, anything else the second.
            int adrate  =helper.getIntPref("adrate",AppConfig.adratePercental);
            adrate = adrate -5;
            if (rand < adrate){
                /**
                 * random two types Ads
                 */
                if (r.nextInt(100) < AppConfig.faceBookAdRate) {
                    app.showFANInterstitialAd();
                } else {
                    try {
                        app.showAdmobInterstitialAd(this, helper);
                        // The second ad kind records a time 20 seconds ahead under PREF_SHOWAD.
                        long clickAd = System.currentTimeMillis() + 20000;
                        helper.setLongPref(AppConfig.PREF_SHOWAD,clickAd);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Maps list positions 0 to 4 to category ids 45, 46, 47, 60 and 61, each with its own
        // title. Any other position keeps catId 45 and the activity's own title.
        switch (position + 1) {
            case 1:
                catId = 45;
                mTitle = "IELTS Tips";
                break;
            case 2:
                catId = 46;
                mTitle = "IELTS Writing";
                break;
            case 3:
                catId = 47;
                mTitle = "IELTS Reading";
                break;
            case 4:
                catId = 60;
                mTitle = "IELTS Speaking";
                break;
            case 5:
                catId = 61;
                mTitle = "IELTS Listening";
                break;

            default:
                break;
        }
        setTitle(mTitle);

       // Final so the click listener can look up the tapped article by its row position.
       final ArrayList<Article> articles = datasource.getArticlesByCat(catId);
        final ListView listView = (ListView) findViewById(R.id.list);
        final ListArticlesAdapter listArticlesAdapter = new ListArticlesAdapter(this, articles);
        listView.setAdapter(listArticlesAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Locked when the article's status is 3 or its pro flag is non-zero, unless the
                // install is pro.
                if( (articles.get(position).getStatus()==3 || articles.get(position).getIsPro() !=0) && !helper.isProVersion()){
                    new AlertDialog.Builder(ListArticlesActivity.this)
                            .setTitle("This test is only for Pro Version!")
                            .setMessage("Please " + " go premium for full functions and remove all ads?")

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // ocBilling is assigned later in onCreate. This only runs on a
                                    // tap, after onCreate has returned, so it is already set.
                                    // Without subscription support, the pro app's listing is
                                    // opened instead.
                                    if(ocBilling.areSubscriptionsSupported()){
                                        ocBilling.queryPurchases();
                                    }else{
                                        helper.gotoApp("com.welvotor.ieltsvocabulariespro");
                                    }

                                }
                            })

                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                    return;

                }

                // The limit only applies when ads are not shown and the install is not pro. With
                // 120 free lessons, a stored count of 120 still passes (120 - 120 = 0), and 121 is
                // refused. Both dialog buttons only dismiss it.
                int freeLesson = 120;
                int itemReadToday = ListArticlesActivity.helper.getIntPref("free_lesson", 0);

                if ((!ListArticlesActivity.helper.isShowAd() && !ListArticlesActivity.helper.isProVersion()) && (freeLesson - itemReadToday < 0)) {
                    new AlertDialog.Builder(ListArticlesActivity.this)
                            .setTitle("Access Denied!")
                            .setMessage("Please connect to internet or go premium for full functions and remove all ads?")

                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })

                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                    return;
                }


                // Passes the article's database id, not its row position.
                Intent intent = new Intent(ListArticlesActivity.this, ArticleDetailActivity.class);
                intent.putExtra("id", articles.get(position).getId());
                startActivity(intent);
            }
        });


        /* Subscriptions */
        ocBilling = new OcBilling(helper,this);
        // A confirmed purchase hides the banner view and a failed one shows it again. The setup
        // callbacks do nothing here.
        ocBilling.setOnPurchaseOkListener(new PurchaseOkListener() {
            @Override
            public void onPurchasesOk() {
                View ad = findViewById(R.id.adView);
                ad.setVisibility(View.GONE);

                return;
            }

            @Override
            public void onPurchasesFalse() {
                View ad = findViewById(R.id.adView);
                ad.setVisibility(View.VISIBLE);

                return;
            }
            @Override
            public void onSetupFinish(List<SkuDetails> skuDetailsList) {
            }
            @Override
            public void onSetupFinishSetPrice(String msg) {
            }
        });
    }

    private com.facebook.ads.AdView adView;
    int rand = 10;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.list_articles, menu);
        int count = 0;
        try {
            // Counts the words saved in the dictionary library. Zero words, or any failure while
            // loading them, hides the word-list menu item.
            count = new DicApp(this).getDaoSession().getVocabularyDao().loadAll().size();
        } catch (Exception e) {
            count = 0;
        }
        if(count <=0){
            menu.findItem(R.id.wordList).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // The shared text carries a store link built from this app's package name.
                String sAuxLink = "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=" + getPackageName();

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAuxLink);
                startActivity(Intent.createChooser(sendIntent, "Share this app"));

                return true;
            case R.id.gopro:
                // Same upgrade path as the locked-lesson dialog.
                if(ocBilling.areSubscriptionsSupported()){
                    ocBilling.queryPurchases();

                }

                else{
                    helper.gotoApp("com.welvotor.ieltsvocabulariespro");
                }

                return true;

            case R.id.wordList:
                startActivity(new Intent(ListArticlesActivity.this, ListVocDicActivity.class));
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static counter in AppConfig, raised on every resume of this screen.
        AppConfig.splash_showed = AppConfig.splash_showed + 1;
    }

    @Override
    public void onPause() {

        super.onPause();
    }


    private void syncLessons() {

        // Skips the sync when offline or while a stored pause time is still in the future.
        if(!TrungstormsixHelper.isInternetConnected(this)) return;

        long last_sync_lessons = helper.getLongPref("last_sync_lessons");

        if (last_sync_lessons > System.currentTimeMillis()) {
            return;
        }

        // Only articles newer than this date are requested. A value of "0" also shows a wait
        // message before the request.
        String maxDate = datasource.getMaxDate();



        if(maxDate.equals("0")){
            helper.toast("please wait, loading the lessons...");
        }


        try {

            // The request is asynchronous. The callback runs after onCreate has returned, and it
            // is cancelled by finish before the database is closed.
            Ion.with(this)
                    .load(AppConfig.SERVER_LINK_APIV1 + "/articles?maxDate=" + URLEncoder.encode(maxDate, "UTF-8"))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String tracks) {

                            try {
                                // The callback's exception is not checked. Any body that does not
                                // parse as a JSON array is caught below, and no pause is stored,
                                // so the next open retries.
                                JSONArray jsonArray = new JSONArray(tracks);
                                int size  = jsonArray.length();


                                for (int i = 0; i < size; i++) {


                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Every field is read with a getter that throws when the key
                                    // is missing, which stops the loop. Articles written before
                                    // that stay in the database.
                                    int id = jsonObject.getInt("id");

                                    String title = jsonObject.getString("title");
                                    String article = jsonObject.getString("article");
                                    String update = jsonObject.getString("updated");
                                    int status = jsonObject.getInt("status");
                                    int category = jsonObject.getInt("category");
                                    int is_pro = jsonObject.getInt("is_pro");
                                    String audio = jsonObject.getString("audio");
                                    datasource.updateArticle(id, title, article, update, status, category,is_pro,audio);
                                }
                                Log.v("complete", "complete " + size);

                                if (size == 0) {
                                    // An empty reply pauses syncing for 4 × 3600 × 1000 =
                                    // 14,400,000 ms, which is four hours. Any non-empty reply
                                    // leaves the pause unset, so the next open checks again.
                                    helper.setLongPref("last_sync_lessons", (System.currentTimeMillis() + 4 * 3600 * 1000));
                                }else if(size >1) {
                                    helper.toast( size + " new lessons is added!!");

                                }else{
                                    helper.toast( size + " new lessons is added!!");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            catch (Exception e1) {
                            }

                        }
                    });

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


    }

    @Override
    public void finish() {
        super.finish();
        // Pending requests are cancelled before the database is closed, so a late callback does
        // not write to a closed model.
        Ion.getDefault(this).cancelAll();
        datasource.close();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.rotate_out);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // finish() closes the database; a rotation or the system destroys without it.
        if (!isFinishing()) {
            // When the screen is finishing, finish has already closed the database, so it is only
            // closed here otherwise.
            datasource.close();
        }
        super.onDestroy();
    }

}
