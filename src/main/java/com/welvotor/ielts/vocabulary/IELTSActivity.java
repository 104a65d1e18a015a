/*
 * Runs the app's home screen, which links to the study sections, ads, the in-app purchase, login
 * state and promotions for other apps. onCreate sets up ads and billing, opens the local database
 * and, when online, starts two background requests: one stores a promotion JSON array in the
 * "promote" preference and the other copies category titles into the local database at most once a
 * day. The "promote" string is shared state: onCreate fills a tile from it, popup builds a dialog
 * from it on back press, and openOcDic uses the package taken from it. The "api_token" preference
 * decides the login icon in the menu, the word-list tile, and where the login and word-list
 * actions go; onResume re-reads it.
 */
package com.welvotor.ielts.vocabulary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.ads.InterstitialAd;
import com.facebook.login.LoginManager;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.dictionarylibrary.DicApp;
import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.ielts.vocabulary.billing.OcBilling;
import com.welvotor.ielts.vocabulary.billing.PurchaseOkListener;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.TypeData;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home activity; its layout's click handlers call the public View-taking methods below by name.
 */
public class IELTSActivity extends BaseActivity {

    /**
     * Kept from onConfigActionBar after the toolbar is installed as the support action bar.
     */
    private ActionBar ab;
    private Toolbar toolbar;
    /**
     * Application object that owns the interstitial and banner ads; cast from getApplication in
     * onCreate.
     */
    MyApp app;
    private InterstitialAd interstitialAd;
    /**
     * Created first in onCreate because almost every other method reads or writes preferences
     * through it.
     */
    TrungstormsixHelper helper;

    /**
     * Only valid after setSupportActionBar, otherwise getSupportActionBar has no toolbar to
     * return.
     */
    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad network and login calls below depend on this SDK, so it is set up before anything
        // else.
        FacebookSdk.sdkInitialize(getApplicationContext());
        helper = new TrungstormsixHelper(this);
        // Written on every launch, so any value stored earlier under this key is replaced.
        helper.setPrefString("key_startapp", "admob");
        int adrate = helper.getIntPref("adrate", 5);
        // Gives a value from 0 to adrate-1, so 0 to 4 with the default of 5. A stored "adrate" of
        // 0 or less, which can come from the server response below, gives 0.
        rand = new Random().nextInt(Math.max(adrate, 1));
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        // The interstitial is set up and preloaded here so that a later popup cancel can show it
        // without waiting.
        app.InitFANInterstitialAd(helper);
        app.loadFANInterstitialAd();
        setContentView(R.layout.activity_ielts);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();
        // The pro build hides the promotion tile whatever the stored promotion data holds.
        if (AppConfig.IS_PRO) {
            findViewById(R.id.promoteWrapper).setVisibility(View.GONE);
        }
        IELTSModel modal = new IELTSModel(this);
        // Creating the database before the sync below means syncVocs finds its tables already
        // present.
        modal.createDatabase();
        if (helper.isInternetConnected()) {
            syncVocs();
            // Ion runs this request in the background and calls back later, so the reads further
            // down in onCreate do not see its result.
            Ion.with(this).load("http://learnapps.example/promote/v1?package=" + getPackageName())
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            // Only an HTTP 200 is stored; on a network error result is null and
                            // the old "promote" value stays.
                            if (result != null && result.getHeaders().code() == 200) {
                                helper.setPrefString("promote", result.getResult());
                                try {
                                    JSONArray news = new JSONArray(result.getResult());
                                    // adrate comes from the last array entry; since rand is
                                    // already chosen, a new value only counts on the next launch.
                                    JSONObject last = news.getJSONObject(news.length() - 1);
                                    helper.setIntPref("adrate", last.getInt("adrate"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                } catch (Exception e2) {

                                }
                            }
                        }
                    });
            // Reads the value stored by an earlier launch, or null on the very first one, because
            // the request above has not finished yet.
            try {
                String data = helper.getprefString("promote");
                if (data != null) {
                    JSONArray news = new JSONArray(data);
                    // The tile shows the second entry; an array with one entry makes getJSONObject
                    // throw, the JSONException is caught, and promote_package keeps its default.
                    JSONObject last = news.getJSONObject(1);
                    String mImage = last.getString("image");
                    String mTitle = last.getString("title");
                    TextView tvocdic = (TextView) findViewById(R.id.tvocdic);
                    ImageView ocDic = (ImageView) findViewById(R.id.imgocdic);
                    tvocdic.setText(mTitle);
                    // Stored so openOcDic sends the user to the same app the tile shows.
                    promote_package = last.getString("package");

                    Ion.with(this)
                            .load("http://learnapps.example" + mImage)
                            .withBitmap()
                            .placeholder(R.drawable.logo)
                            .intoImageView(ocDic);
                }
            }catch (NullPointerException ne){

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (helper.isShowAd()) {
            // The banner is only loaded when the helper says ads apply to this user.
            app._loadBanner(this, helper);
        }

        // initialize in-app pruchase
        ocBilling = new OcBilling(helper, this);
        // Billing reports back through this listener; a finished purchase restarts the app so the
        // pro state is read again from the start.
        ocBilling.setOnPurchaseOkListener(new PurchaseOkListener() {
            @Override
            public void onPurchasesOk() {
                restartApp();
            }

            @Override
            public void onSetupFinishSetPrice(String price) {
                // The price text may hold HTML markup, so it is rendered through Html.fromHtml.
                TextView premiumText = (TextView) findViewById(R.id.premiumText);
                premiumText.setText(Html.fromHtml(price));
            }

            @Override
            public void onSetupFinish(List<SkuDetails> skuDetails) {
            }

            @Override
            public void onPurchasesFalse() {

            }
        });
        // Hides the upgrade button for users who already own pro; the null check covers layouts
        // without that view.
        if (helper.isProVersion()) {
            LinearLayout goPremium = (LinearLayout) findViewById(R.id.go_premium);
            if (goPremium != null) {
                goPremium.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the upgrade button for pro users, in the same way as the end of onCreate.
     */
    private void initUIInAppBilling() {

        if (helper.isProVersion()) {
            LinearLayout goPremium = (LinearLayout) findViewById(R.id.go_premium);
            if (goPremium != null) {
                goPremium.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Any exception thrown during the base class teardown is swallowed so destroying the
        // activity cannot crash the app.
        try {
            super.onDestroy();
        } catch (Exception e) {

        }
    }

    /**
     * Relaunches the app from its own launcher entry; CLEAR_TOP removes activities above it, and
     * finish ends this one before the fresh copy starts.
     */
    protected void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(mStartActivity);
    }

    public void showToast(String s, int length, Context ctx) {
        Toast.makeText(ctx, s, length).show();
    }

    /**
     * Logs billing problems under TAG at error level.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    /**
     * Product ids for the one-time ad removal and the subscription.
     */
    static final String SKU_PREMIUM = "remove_all_ads";
    static final String SKU_SUBS_PREMIUM = "subscription";
    static final String TAG = "IeltsVocabularies";
    private OcBilling ocBilling;
    // is user a premium ?
    boolean mIsPremium = false;
    boolean mSubscribedPremium = false;

    /**
     * Click handler for the upgrade button; where subscriptions are unsupported, the store page of
     * the separate pro app opens instead.
     */
    public void launchPurchasePremium(View view) {
        if (ocBilling.areSubscriptionsSupported())
            ocBilling.queryPurchases();
        else {
            helper.gotoApp("com.welvotor.ieltsvocabulariespro");
        }
    }

    MenuItem searchMenuItem;
    SearchView searchView;

    /**
     * Builds the toolbar menu once; icon state that must follow later logins is redone in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.ielts_activity, menu);
        // The like action is never offered on this screen.
        menu.removeItem(R.id.action_like);
        final MenuItem item = menu.findItem(R.id.login);
        // An empty api_token means no user is logged in, so the menu offers login; any stored
        // token offers logout.
        if (TrungstormsixHelper.getStringPref("api_token", "").equals("")) {
            item.setIcon(R.drawable.ic_login);
        } else {
            item.setIcon(R.drawable.ic_logout);
        }
        if(AppConfig.IS_PRO){
            menu.removeItem(R.id.gopro);
        }
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // size stays 0 if loading the dictionary library's vocabulary fails, so the word-list item
        // is then hidden as well.
        int size = 0;
        try {
            DicApp dicApp = new DicApp(this);
            size = dicApp.getDaoSession().getVocabularyDao().loadAll().size();
        }catch (Exception e){

        }
        if (size <= 0) {
            menu.findItem(R.id.wordList).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.login);
        if (TrungstormsixHelper.getStringPref("api_token", "").equals("")) {
            item.setIcon(R.drawable.ic_login);
        } else {
            item.setIcon(R.drawable.ic_logout);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.gopro:
                // Same upgrade flow as launchPurchasePremium.
                if (ocBilling.areSubscriptionsSupported()) {
                    ocBilling.queryPurchases();
                } else
                    helper.gotoApp("com.welvotor.ieltsvocabulariespro");
                return true;
            case R.id.login:

                // When logged out, the item opens LoginActivity; when logged in, it asks for
                // confirmation first.
                if (TrungstormsixHelper.getStringPref("api_token", "").equals("")) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(R.string.app_name)
                            .setMessage("Do you really want to Log Out?")
                            .setPositiveButton("Yes, log me out", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the token is what every api_token check in this
                                    // class reads as logged out; name and user_id are cleared with
                                    // it.
                                    TrungstormsixHelper.setStringPref("api_token", "");
                                    TrungstormsixHelper.setStringPref("name", "");
                                    TrungstormsixHelper.setStringPref("user_id", "");
                                    helper.toast("Logout successfully!");
                                    item.setIcon(R.drawable.ic_login);

                                    // Redraws the word-list tile right away, since onResume does
                                    // not run while the dialog closes.
                                    setWordListView();
                                }

                            })
                            .setNegativeButton("No", null)
                            .show();
                    // Also ends any active login made through the Facebook SDK.
                    if (AccessToken.isCurrentAccessTokenActive()) {
                        LoginManager.getInstance().logOut();
                    }
                }
                return super.onOptionsItemSelected(item);
            case R.id.share: {
                // Shares a fixed subject and text with the store link through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSubject = "FREE IELTS ILVOC!!";
                String shareBody = "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.welvotor.ielts.vocabulary";
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share this app"));
            }
            return true;
            case R.id.wordList:
                // Opens the dictionary library's saved-word list with the slide animation used
                // across this screen.
                startActivity(new Intent(this, ListVocDicActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Click handler shared by the section tiles; the tile's view id picks the category id passed
     * to ListArticlesActivity.
     */
    public void openListArticles(View view) {

        Intent articles = new Intent(this, ListArticlesActivity.class);

        int id = -1;
        switch (view.getId()) {
            // Writing, reading, speaking and listening map to ids 1 to 4; a view not listed here
            // sends 0.
            case R.id.ieltswritting:
                id = 1;
                break;

            case R.id.ieltsreading:
                id = 2;
                break;

            case R.id.ieltsSpeaking:
                id = 3;
                break;

            case R.id.ieltsListening:
                id = 4;
                break;
            case R.id.userWords:
                // The user-words tile needs a login, so without a token it opens LoginActivity and
                // returns before the articles intent.
                if (TrungstormsixHelper.getStringPref("api_token", "").equals("")) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, ListVocDicActivity.class));
                }
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            case R.id.news:
                // News is loaded online, so without a connection only a toast appears and nothing
                // opens.
                if (helper.isInternetConnected()) {
                    startActivity(new Intent(this, NewsListActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    helper.toast("Please connect internet!");
                }
                return;
            default:
                id = 0;
                break;
        }
        articles.putExtra("id", id);
        startActivity(articles);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Sets the user-words tile to a login prompt or to the word list, depending on api_token;
     * called from onResume and after logout.
     */
    private void setWordListView() {
        ImageView img = (ImageView) findViewById(R.id.imgUserWords);
        TextView tv = (TextView) findViewById(R.id.tvUserWords);
        if (TrungstormsixHelper.getStringPref("api_token", "").equals("")) {
            img.setImageResource(R.drawable.ic_login);
            tv.setText("Login");
        } else {
            img.setImageResource(R.drawable.ic_word_list);
            tv.setText("Word List!");
        }
    }

    public void openVocabulary(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void ourApp(View view) {
        helper.otherApps();
    }

    public void rateUs(View view) {
        helper.rateUs(getPackageName());
    }

    public void aboutUs(View view) {
        startActivity(new Intent(this, aboutUsActivity.class));
    }

    private int rand = 10;

    /**
     * Back press may show a promotion popup or a rating prompt instead of closing, and back_count
     * keeps how many times the screen was left.
     */
    @Override
    public void onBackPressed() {
        if (!AppConfig.IS_PRO) {
            // nextInt(100) gives 0 to 99, so values 70 to 99 show the popup about 30% of the time;
            // popup then closes the activity itself.
            if (new Random().nextInt(100) >= 70 ) {
                popup();
                return;
            }
            // From the fourth counted press on, and only while dontShowRate is not 1, about 80% of
            // presses show the rating prompt in place of a plain exit.
            if (helper.getIntPref("back_count", 0) > 2 && helper.getIntPref("dontShowRate", 0) != 1 && new Random().nextInt(100) < 80) {
                // In the free build the count goes up on every press, with no cap.
                helper.setIntPref("back_count", helper.getIntPref("back_count", 0) + 1);
                helper.rateUsFinish(this.getPackageName());
            } else {
                helper.setIntPref("back_count", helper.getIntPref("back_count", 0) + 1);
                super.onBackPressed();
            }
        } else {
            // The pro build shows no popup and asks for a rating less often, at about 40%.
            if (helper.getIntPref("back_count", 0) > 2 && helper.getIntPref("dontShowRate", 0) != 1 && new Random().nextInt(100) < 40) {
                helper.setIntPref("back_count", helper.getIntPref("back_count", 0) + 1);
                helper.rateUsFinish(this.getPackageName());
            } else {
                // This path counts 0, 1, 2, 3 and then stops, so the "> 2" test above passes from
                // the fourth press on.
                if (helper.getIntPref("back_count", 0) <= 2) {
                    helper.setIntPref("back_count", helper.getIntPref("back_count", 0) + 1);
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows a two-tile dialog built from the cached promotion array; any path that cannot build it
     * ends the activity so back still exits.
     */
    public void popup() {
        String data = helper.getprefString("promote");
        // A cached value shorter than three characters, such as the two-character "[]", cannot
        // hold an entry, so the activity just closes.
        if (data != null && data.length() > 2) {
            try {
                JSONArray news = new JSONArray(data);
                int len = news.length();
                // The first entry fills the first tile and gives the package that the OK button
                // opens.
                JSONObject last = news.getJSONObject(0);
                final String app1Package= last.getString("package");
                String mImage = last.getString("image");
                String mTitle = last.getString("title");
                // "groups" lists packages that can stand in for the entry's own package when they
                // are installed.
                final JSONArray apps1 = last.getJSONArray("groups");
                final Dialog dialog = new Dialog(IELTSActivity.this);
                dialog.setContentView(R.layout.dialog_layout);
                dialog.setTitle("Learn More...");
                RelativeLayout englishgrammar = (RelativeLayout) dialog.findViewById(R.id.englishgrammar);
                TextView text = (TextView) englishgrammar.findViewById(R.id.text);
                ImageView image = (ImageView) englishgrammar.findViewById(R.id.image);
                text.setText(mTitle);
                Ion.with(this).load("http://learnapps.example" + mImage).withBitmap().placeholder(R.drawable.logo).intoImageView(image);
                englishgrammar.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                String targetPackage = app1Package;
                                // The loop overwrites targetPackage at each installed match, so
                                // the last installed package wins: with groups ["a","b"] both
                                // installed, "b" opens; with none installed, the entry's own
                                // package opens.
                                for (int i = 0; i < apps1.length(); i++) {
                                    try {
                                        if (helper.isAppInstalled(apps1.getString(i))) {
                                            targetPackage = apps1.getString(i);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                helper.gotoApp(targetPackage);
                                dialog.dismiss();
                                // Leaving for the store also closes this screen, matching the exit
                                // the back press asked for.
                                finish();
                            }
                        }
                );
                // set for english listening
                RelativeLayout englishlistening = (RelativeLayout) dialog.findViewById(R.id.englishlistening);
                // The second tile uses the second entry when the array has one; a shorter array
                // gives it a fixed store target.
                if (len >= 2) {
                    last = news.getJSONObject(1);
                    final String app2Package = last.getString("package");
                    mImage = last.getString("image");
                    mTitle = last.getString("title");
                    final JSONArray apps2 = last.getJSONArray("groups");
                    text = (TextView) englishlistening.findViewById(R.id.textlsn);
                    image = (ImageView) englishlistening.findViewById(R.id.imagelsn);
                    text.setText(mTitle);
                    Ion.with(this).load("http://learnapps.example" + mImage).withBitmap().placeholder(R.drawable.logo).intoImageView(image);
                    // set for english listening
                    englishlistening.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    String targetPackage = app2Package;
                                    // Same last-installed choice as the first tile, using the
                                    // second entry's groups.
                                    for (int i = 0; i < apps2.length(); i++) {
                                        try {
                                            if (helper.isAppInstalled(apps2.getString(i))) {
                                                targetPackage = apps2.getString(i);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    helper.gotoApp(targetPackage);
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                    );
                } else {
                    // set other url
                    englishlistening.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    helper.gotoApp("com.welvotor.englishlisteningfull");
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                    );
                }
                Button dialogButtonok = (Button) dialog.findViewById(R.id.dialogButtonOK);
                dialogButtonok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // OK opens the first entry's app but, unlike the tiles, leaves this
                        // activity running.
                        helper.gotoApp(app1Package);
                        dialog.dismiss();
                    }
                });
                Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Random rand = new Random();
                        // nextInt(8) gives 0 to 7, so r from 0 to 4 is 5 of 8 values, about 62%,
                        // and then an interstitial is shown if the helper allows popups.
                        int r = rand.nextInt(8);
                        if (r <= 4 && helper.isShowPopup()) {
                            try {
                                // finish is inside the try, so if showing the ad throws, the
                                // dialog still closes but the activity stays.
                                app.showFANInterstitialAd();
                                finish();
                            } catch (Exception e) {
                            }
                        } else {
                            finish();
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            }catch(NullPointerException e){
                finish();
            } catch (JSONException e) {
                finish();
                e.printStackTrace();
            }

        } else {
            finish();
        }
    }

    /**
     * Starts another installed app from its launcher intent.
     */
    public void openApp(String appPackage) {
        startActivity(getPackageManager().getLaunchIntentForPackage(appPackage));

    }

    /**
     * An app counts as installed only when it has a launcher intent, so installed packages without
     * one return false.
     */
    protected boolean isAppInstalled(String packageName) {
        Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries the store app's market scheme first; where no app handles it, the same page opens in a
     * browser over http.
     */
    public void gotoApp(String appId) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * Opens an email composer for a support address with the subject filled in, through a chooser.
     */
    public void sendMail(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@learnapps.example", null));

        intent.putExtra(Intent.EXTRA_SUBJECT, "IELTS Vocabulary!");

        startActivity(Intent.createChooser(intent,
                "Report IELTS Vocabulary Error!"));
    }

    public void goToSite(View view) {
        goToUrl("http://learnapps.example/");
    }

    /**
     * Opens the url in whatever app handles VIEW for it.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Runs after every return to this screen, so login changes made elsewhere show up in the menu
     * and the word-list tile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        setWordListView();
        // Pro users never see the banner area, even if an ad loaded earlier.
        if (helper.isProVersion()) {
            View adWrapper = findViewById(R.id.adView);
            adWrapper.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the store page of the app shown on the promotion tile, or the default package when no
     * entry was read.
     */
    public void openOcDic(View view) {
        helper.gotoApp(promote_package);
    }

    /**
     * Every way out of this activity, including popup and restartApp, resets splash_showed to 0.
     */
    @Override
    public void finish() {
        AppConfig.splash_showed = 0;
        super.finish();
    }

    /**
     * Default target for openOcDic, replaced in onCreate when the cached promotion has a second
     * entry.
     */
    private String promote_package = "com.welvotor.englishdictionary";

    /**
     * Copies category titles from the server into the local database, at most once per day.
     */
    private void syncVocs() {
        final Long date = System.currentTimeMillis();
        // syncCat holds the earliest time for the next sync, so calls before that time return at
        // once.
        if (helper.getLongPref("syncCat") > date) {
            return;
        }
        try {
            // Opened here and closed inside the callback, which runs later; the database stays
            // open until the response arrives.
            final IELTSModel datasource = new IELTSModel(this);
            datasource.createDatabase();
            datasource.open();
            datasource.getMaxDateVoc();
            Ion.with(this)
                    .load("http://learnapps.example/apiv1/api/ielts/cats")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String json) {
                            int len = 0;
                            try {
                                JSONArray arr = new JSONArray(json);
                                len = arr.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    if (obj != null) {
                                        TypeData typeData = new TypeData();
                                        // Each array item becomes a TypeData with its cat_id and
                                        // title and is written through updateCat.
                                        typeData.setId(obj.getLong("cat_id"));
                                        String title = obj.getString("title");
                                        typeData.setTitle(title);
                                        datasource.updateCat(typeData);
                                    }
                                }
                                // An empty or failed response leaves syncCat unchanged, so the
                                // next launch tries again; for example, a sync at time T with at
                                // least one category blocks further syncs until T + 86400000 ms,
                                // 24 hours later.
                                if (len > 0) {
                                    // next sync no earlier than one day from now
                                    helper.setLongPref("syncCat", date + 86400000L);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();

                            } catch (NullPointerException e1) {
                            } catch (Exception e2) {
                                Log.v("data", json);
                            }
                            // Runs after every outcome of the parse, since each exception is
                            // caught above.
                            datasource.close();
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * If the video app is missing, its store page opens; otherwise its playlist screen starts
     * directly with category id 1 and a fixed title.
     */
    public void OpenIELTSVideo(View view) {
        if (!isAppInstalled("com.welvotor.englishvideo")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.welvotor.englishvideo")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.welvotor.englishvideo")));
            }
        } else {
            Intent intent = new Intent();
            // An explicit component in the other app's package, so the intent fails if that app
            // has no activity of this name.
            intent.setComponent(new ComponentName("com.welvotor.englishvideo", "com.welvotor.englishvideo.ActivityListPlaylist"));
            intent.putExtra("cat_id", 1L);
            intent.putExtra("cat_title", "IELTS Lessons - Videos");
            startActivity(intent);
        }
    }
}
