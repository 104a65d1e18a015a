/*
 * Groups Activity-bound helpers for the vocabulary app: custom toasts, typed key-value
 * preferences, store and launch intents, rating dialogs, network and storage checks,
 * pressed/normal icon drawables, server sync of notes and likes, and a fuzzy string score. Most
 * instance methods go through the Activity given to the constructor or to setActivity, so one must
 * be set before they are called. The static preference and sync methods use MyApp.getInstance() or
 * a passed Activity instead. The rating dialog, ad checks and pro flag all keep their counters and
 * flags through these same preference methods.
 */
package com.welvotor.ielts.vocabulary.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.welvotor.ielts.vocabulary.MyApp;
import com.welvotor.ielts.vocabulary.R;
import com.welvotor.ielts.vocabulary.db.IELTSModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class TrungstormsixHelper {

    /**
     * Static, so all instances share it, and it is overwritten by every preference call; each
     * method reloads it before use, so no call relies on what an earlier call left here.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    /**
     * Supplies the inflater, views, preferences, system services and the context for every
     * startActivity call; setActivity replaces it.
     */
    private Activity tsActivity;


    public TrungstormsixHelper(Activity tsActivity) {
        this.tsActivity = tsActivity;

    }

    /**
     * Lets one helper follow a new screen; later toasts, dialogs and preference calls then use
     * this Activity.
     */
    public void setActivity(Activity activity)
    {
        this.tsActivity = activity;
    }

    /**
     * Inflates R.layout.toast, puts the message into its text view and shows it as a long toast
     * centred horizontally, built on the application context rather than the Activity.
     */
    public void toast(final String message) {

        LayoutInflater inflater = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        // Toast...
        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same custom long toast, but the Integer goes to TextView.setText(int), so it must be a
     * string resource id, not a number to print.
     */
    public void toast(final Integer message) {

        LayoutInflater inflater = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.text);
        // Unboxing happens here, so a null Integer throws NullPointerException before any toast is
        // built.
        text.setText(message);


        // Toast...
        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public void setLongPref(String tag, Long value) {
        // 0 equals Context.MODE_PRIVATE; every method that uses this file names it after the
        // package.
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        editor = pref.edit();
        editor.putLong(tag, value);
        // commit writes synchronously on the calling thread, so a read right after this sees the
        // new value.
        editor.commit();
    }

    public Long getLongPref(String tag) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        // A missing key reads as 0, which isShowPopup treats as a time that has already passed.
        return pref.getLong(tag, 0);
    }

    public String getprefString(String key, String defValue) {
        // Opens a separate file named "ielts", so values written by setPrefString or setStringPref
        // to the package-named file are not seen here.
        pref = tsActivity.getSharedPreferences("ielts", Context.MODE_PRIVATE);

        return pref.getString(key, defValue);
    }

    /**
     * Static form for callers without an Activity; it writes the same package-named file, so the
     * instance getprefString(tag) reads what this stores.
     */
    public static void setStringPref(String tag, String value) {
        int PRIVATE_MODE = 0;
        pref = MyApp.getInstance().getSharedPreferences(MyApp.getInstance().getPackageName(), PRIVATE_MODE);
        editor = pref.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    /**
     * syncNote and syncLike read api_token through this with an empty default; an empty value
     * makes syncNote send nothing and syncLike use AppConfig.SERVER_LINK instead.
     */
    public static String getStringPref(String tag, String defValue) {
        int PRIVATE_MODE = 0;
        pref = MyApp.getInstance().getSharedPreferences(MyApp.getInstance().getPackageName(), PRIVATE_MODE);
        return pref.getString(tag, defValue);
    }

    public void setIntPref(String tag, int value) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        editor = pref.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public int getIntPref(String tag) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        return pref.getInt(tag, 0);
    }

    public int getIntPref(String tag, int defInt) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        return pref.getInt(tag, defInt);
    }


    public void setBoolPref(String tag, boolean value) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        editor = pref.edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }

    public boolean getBoolPref(String tag) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        return pref.getBoolean(tag, false);
    }

    public boolean getBoolPref(String tag, boolean defValue) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        return pref.getBoolean(tag, defValue);
    }


    public void setPrefString(String tag, String value) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        editor = pref.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    /**
     * Returns null, not an empty string, for a missing key.
     */
    public String getprefString(String tag) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        return pref.getString(tag, null);
    }


    /**
     * Erases every key in the package-named file, including IS_PREMIUM, ratePopupCount,
     * dontShowRate and the static string values such as api_token; the "ielts" file is left as it
     * was.
     */
    public void clearPreference() {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Upper-cases only the first character, e.g. "apple" becomes "Apple". Null input throws in the
     * StringBuilder constructor and "" makes charAt(0) throw; both are caught, so either one
     * returns "".
     */
    public static String firstUpperCase(String word) {
        String result = "";
        try {
            StringBuilder sb = new StringBuilder(word);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            result = sb.toString();
        } catch (NullPointerException e) {

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Tries the store app's developer page first; if no app handles the market scheme, the
     * ActivityNotFoundException branch opens the same query as a web page.
     */
    public void otherApps() {
        try {
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://developer?id=Sample+Studio")));
        } catch (android.content.ActivityNotFoundException anfe) {
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/developer?id=Sample+Studio")));
        }
    }

    /**
     * Launches an installed app through its launch intent; otherwise it opens the app's store
     * listing, with the same market-then-web fallback as rate().
     */
    public void gotoApp(String packageName) {
        if (isAppInstalled(packageName) == false) {
            try {
                tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                tsActivity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        } else {
            // Non-null here, because isAppInstalled just got a result from this same lookup.
            Intent LaunchIntent = tsActivity.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            tsActivity.startActivity(LaunchIntent);
        }
    }

    /**
     * Dialog shown when leaving: OK opens the store through rate(), Cancel finishes the Activity,
     * and a third button appears once the stored counter passes 20.
     */
    public void rateUsFinish(final String packageName) {

        int theme = AlertDialog.THEME_HOLO_LIGHT;

        AlertDialog.Builder builder = new AlertDialog.Builder(tsActivity, theme).setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rate_5_stars_content)
                .setPositiveButton(R.string.rate_5_stars_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                        // Resets the counter to 8 after a rating, so the extra button stays hidden
                        // for the next 13 showings.
                        setIntPref("ratePopupCount", 8);

                    }
                })
                .setNegativeButton(R.string.rate_5_stars_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel finishes the calling screen and leaves the counters as they are.
                        tsActivity.finish();


                    }
                });

        // The check runs before the increment below and defaults to 0 while the increment defaults
        // to 8. With no stored value the check sees 0 and 9 is stored, and the showing that reads
        // 21 is the first with the button, the 14th call.
        if (getIntPref("ratePopupCount", 0) > 20) {
            builder.setNeutralButton("Don't Show Again", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    setIntPref("dontShowRate", 1);
                    tsActivity.finish();

                }
            });
        }

        // The counter rises on every showing, whatever button is chosen later, so it counts
        // showings, not answers.
        setIntPref("ratePopupCount", getIntPref("ratePopupCount", 8) + 1);

        builder.show();

    }//End rateUsFinish


    /**
     * Plain rating prompt with no counters and no finish: OK opens the store, Cancel only
     * dismisses.
     */
    public void rateUs(final String packageName) {

        int theme = AlertDialog.THEME_HOLO_LIGHT;

        new AlertDialog.Builder(tsActivity, theme).setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rate_5_stars_content)
                .setPositiveButton(R.string.rate_5_stars_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })
                .setNegativeButton(R.string.rate_5_stars_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show(); // Don't forget to show it!


    }

    /**
     * Opens this app's own listing, first through the market scheme and then as a web page when no
     * app handles that scheme.
     */
    public void rate() {
        try {

            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + tsActivity.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + tsActivity.getPackageName())));
        }
    }

    /**
     * Counts an app as installed only if it has a launch intent, so an installed package with no
     * launchable activity returns false.
     */
    public boolean isAppInstalled(String packageName) {
        Intent LaunchIntent = tsActivity.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        return LaunchIntent != null;

    }


    /**
     * Same check for callers that hold only a Context.
     */
    public static boolean isAppInstalled(Context applicationContext, String packageName) {
        Intent LaunchIntent = applicationContext.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        return LaunchIntent != null;

    }

    /**
     * Same layout as toast(String), but short and placed at the bottom, raised by a 250-pixel
     * vertical offset.
     */
    public void shortToast(final String message) {

        LayoutInflater inflater = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        // Toast...
        Toast toast = new Toast(tsActivity.getApplicationContext());

        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Uses the app-specific external files directory when external storage is mounted, else the
     * internal files directory; a null context gives null.
     */
    public static String getFileDir(Context context) {
        if (context == null)
            return null;

        String state = Environment.getExternalStorageState();

        File dir = null;
        // isExternalStorageWritable makes the same MEDIA_MOUNTED test, so the second condition
        // repeats the first.
        if (Environment.MEDIA_MOUNTED.equals(state) && isExternalStorageWritable()) {
            dir = context.getExternalFilesDir(null);
        } else {
            dir = context.getFilesDir();
        }

        return dir.toString();
    }

    /**
     * Only MEDIA_MOUNTED counts, so media mounted read-only returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Ads need both a live connection and no pro status, from either the build flag or the stored
     * IS_PREMIUM value.
     */
    public boolean isShowAd() {
        return (isInternetConnected() && !isProVersion());
    }

    /**
     * Compares the current time with the long stored under AppConfig.PREF_SHOWAD, read as
     * milliseconds; a stored now+60000 holds the popup back for one minute.
     */
    public boolean isShowPopup() {
        if (isInternetConnected() && !isProVersion()) {
            Long currentTime = System.currentTimeMillis();
            Long lastclickad = getLongPref(AppConfig.PREF_SHOWAD);
            // A value that was never stored reads as 0, so the popup is allowed right away.
            if (currentTime >= lastclickad) {

                return true;
            }
        }
        return false;
    }

    /**
     * The AppConfig.IS_PRO build flag wins; otherwise IS_PREMIUM must be stored as exactly 1.
     */
    public boolean isProVersion() {
        if (AppConfig.IS_PRO) return true;

        if (getIntPref("IS_PREMIUM", 0) == 1) return true;

        return false;

    }

    /**
     * Stores 1 or 0 under IS_PREMIUM; false cannot turn off AppConfig.IS_PRO, which isProVersion
     * checks first.
     */
    public void setProVersion(boolean isPro) {
        this.setIntPref("IS_PREMIUM", isPro ? 1 : 0);
    }

    /**
     * True only when an active network exists and reports connected; any exception is logged at
     * verbose level and reads as offline.
     */
    public boolean isInternetConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) tsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.v("error", e.toString());
            return false;
        }
    }

    /**
     * Static form taking a Context, with the same result rules.
     */
    public static boolean isInternetConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.v("error", e.toString());
            return false;
        }
    }


    /**
     * Only the Wi-Fi network info decides the result; a null info throws inside the try and is
     * caught, giving false.
     */
    public boolean isWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) tsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The mobile network lookup's result is not kept.
            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mWifi.isConnected() == true) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public void setFloatPref(String tag, float value) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        editor = pref.edit();
        editor.putFloat(tag, value);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public float getFloatPref(String tag) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        return pref.getFloat(tag, 0);
    }

    public float getFloatPref(String tag, float defFloat) {
        int PRIVATE_MODE = 0;
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), PRIVATE_MODE);
        return pref.getFloat(tag, defFloat);
    }

    /**
     * Builds a two-state icon: accent colour while pressed and R.color.icons otherwise; the normal
     * entry is a clone, so recolouring it leaves the pressed drawable unchanged.
     */
    public StateListDrawable createIcon(IIcon icon, int size){


        IconicsDrawable iiPressed = new IconicsDrawable(tsActivity, icon)
                .sizeDp(size)
                .color(tsActivity.getResources().getColor(R.color.accent))
                .contourWidthDp(1);

        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, iiPressed);
        // The empty state set matches any state, and StateListDrawable uses the first entry that
        // matches, so this default must come after the pressed entry or it would hide it.
        d.addState(new int[]{}, iiPressed.clone().color(tsActivity.getResources().getColor(R.color.icons)));

        return d;
    }

    /**
     * Uses a separate glyph while pressed (in R.color.player) and an accent-coloured clone of the
     * normal glyph while selected.
     */
    public StateListDrawable createIcon(IIcon icon, IIcon press, int size){


        IconicsDrawable iiPressed = new IconicsDrawable(tsActivity, press)
                .sizeDp(size)
                .color(tsActivity.getResources().getColor(R.color.player))
                .contourWidthDp(1);

        IconicsDrawable iiNormal =  new IconicsDrawable(tsActivity, icon)
                .sizeDp(size)
                .color(tsActivity.getResources().getColor(R.color.icons))
                .contourWidthDp(1);

        StateListDrawable d = new StateListDrawable();
        // Pressed wins over selected when both apply, and the catch-all default goes last.
        d.addState(new int[]{android.R.attr.state_pressed}, iiPressed);
        d.addState(new int[]{android.R.attr.state_selected}, iiNormal.clone().color(tsActivity.getResources().getColor(R.color.accent)));
        d.addState(new int[]{}, iiNormal);

        return d;
    }

    /**
     * Like createIcon(icon, size), but the unpressed colour is a resolved colour value, not a
     * resource id.
     */
    public StateListDrawable createIcon(IIcon icon, int size, int normalColor){


        IconicsDrawable iiPressed = new IconicsDrawable(tsActivity, icon)
                .sizeDp(size)
                .color(tsActivity.getResources().getColor(R.color.accent))
                .contourWidthDp(1);

        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, iiPressed);
        d.addState(new int[]{}, iiPressed.clone().color(normalColor));

        return d;
    }

    /**
     * Both colours are resolved ARGB values, and the normal one is applied to a clone of the
     * pressed drawable.
     */
    public StateListDrawable createIcon(IIcon icon, int size, int normalColor, int pressColor){


        IconicsDrawable iiPressed = new IconicsDrawable(tsActivity, icon)
                .sizeDp(size)
                .color(pressColor)
                .contourWidthDp(1);

        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, iiPressed);
        d.addState(new int[]{}, iiPressed.clone().color(normalColor));


        return d;
    }


    /**
     * Posts the word id and note with the stored api_token to the note-sync endpoint through Ion,
     * which sends it asynchronously; the callback reads nothing, so the local datasource is not
     * changed.
     */
    public static void syncNote(Activity activity, long id, String note, IELTSModel datasource) {
        TrungstormsixHelper ch = new TrungstormsixHelper(activity);
        // A null note becomes "", so the note body parameter is never null.
        if (note == null) note = "";
        if (!getStringPref("api_token", "").equals("")) {

            Ion.with(activity).load("https://api.example/api/ielts/syncUserNote")
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection", "close")
                    .setBodyParameter("api_token", getStringPref("api_token", ""))
                    .setBodyParameter("word_id", "" + Long.toString(id))
                    .setBodyParameter("note", note)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {

                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                        }
                    });
        }
    }

    /**
     * With a token, posts the favorite flag and note to the user-word endpoint, whose reply should
     * be a plain integer. Without one, posts type "_like" to AppConfig.SERVER_LINK, whose reply
     * should be JSON with a "liked" field. Either way the number goes to
     * datasource.updateNumbLike(id, n, true) in Ion's completion callback.
     */
    public static void syncLike(final Activity activity, final long id, final int like, String note, final IELTSModel datasource) {
        TrungstormsixHelper ch = new TrungstormsixHelper(activity);
        if (note == null) note = "";
        if (!getStringPref("api_token", "").equals("")) {

            Ion.with(activity).load("https://api.example/api/ielts/syncUserWord")
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection", "close")
                    .setBodyParameter("api_token", getStringPref("api_token", ""))
                    .setBodyParameter("word_id", "" + Long.toString(id))
                    .setBodyParameter("favorite", "" + Integer.toString(like))
                    .setBodyParameter("note", note)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {

                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            try {
                                // Only an HTTP 200 reply is used; a failed request gives a null
                                // result and is skipped, and anything else thrown here is caught
                                // by the outer catch.
                                if (result != null && result.getHeaders().code() == 200) {
                                    String res = result.getResult();
                                    try {
                                        int re = Integer.valueOf(res);
                                        // A reply of "3" stores 3, while "0", a negative number or
                                        // text such as "ok" (caught as NumberFormatException)
                                        // leaves the datasource unchanged.
                                        if (re > 0) {
                                            datasource.updateNumbLike(id, re, true);
                                        }
                                    } catch (NumberFormatException nfe) {
                                        nfe.printStackTrace();
                                    }

                                }
                            } catch (Exception ex) {
                            }

                        }
                    });
        } else {


            Ion.with(activity)
                    .load(AppConfig.SERVER_LINK)
                    .setBodyParameter("type", "_like")
                    .setBodyParameter("id", Long.toString(id))
                    .setBodyParameter("like", Integer.toString(like))
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            // Only JSONException is caught on this path; a reply of {"liked":5}
                            // gives 5.
                            if (result != null && result.getHeaders().code() == 200) {
                                String res = result.getResult();
                                try {
                                    JSONObject reader = new JSONObject(res);
                                    int active = reader.getInt("liked");
                                    // The server count is stored only when liking (like == 1); an
                                    // unlike request changes nothing locally.
                                    if (like == 1)
                                        datasource.updateNumbLike(id, active, true);

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }

                        }
                    });
        }
    }

    /**
     * Keeps the part after the last '/', then cuts at the last '#' unless that '#' is the first
     * character: "a/b/word.mp3#2" gives "word.mp3", and "a/#x" keeps "#x". With no '/',
     * lastIndexOf gives -1 and the whole string is kept.
     */
    public String getFileName(String file_path) {
        int startIndex = file_path.lastIndexOf('/');
        String fileName = file_path.substring(startIndex + 1, file_path.length());
        if (fileName.lastIndexOf("#") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("#"));
        }
        return fileName;
    }

    /**
     * Scores how closely s2 matches s1 as a percentage of s1's trimmed length, from 0 to 100; each
     * character earns at most two points, so the score cannot pass 100.
     */
    public static float compareString(String s1, String s2) {
        // Identical strings return 100 before trimming; a null s1 throws NullPointerException
        // here.
        if (s1.equals(s2)) return 100;
        s1 = s1.trim();
        s2 = s2.trim();
        if (s1.equals(s2)) {
            return 100;
        }
        //chars of first string are in second string
        char[] firstString = s1.toCharArray();
        // One point for each character of s1 found anywhere in s2, with repeats counted each time.
        int count = 0;
        for (int i = 0; i < firstString.length; i++) {
            if (s2.indexOf(firstString[i]) >= 0) {
                count++;
            }
        }
        // A second point for each position where both strings hold the same character, up to the
        // end of the shorter string.
        int i = 0;
        //chars of first string in second string and in the exact order
        for (char aFirstString : firstString) {
            if (i >= s2.length()) {
                break;
            } else if (aFirstString == s2.charAt(i)) {
                count++;
            }
            i++;
        }
        //find the best matching
        count = Math.max(0, count - Math.abs(s1.length() - s2.length()));
        // The length difference is subtracted, with 0 as the floor, and the total is halved over
        // s1's length. E.g. "cat" vs "cut": 2 found + 2 aligned = 4, difference 0, 4/2/3*100 ≈
        // 66.7. An empty s1 that differs from s2 gives 0/0, which is NaN in float.
        float percent = (count / 2f) / s1.length();
        percent *= 100;
        // Logs every comparison at verbose level under the tag "text".
        Log.v("text", s1 + " " + s2 + " Total words: " + firstString.length + " Count: " + count + " Percent value: " + percent);
        return percent;
    }
}
