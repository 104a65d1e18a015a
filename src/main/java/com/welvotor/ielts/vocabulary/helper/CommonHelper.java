/*
 * Reads and writes SharedPreferences values by key, almost all in the private file named after the
 * app's package, and commits each write synchronously. Instance methods open that file through the
 * context passed to the constructor. setStringPref and getStringPref are static and use
 * MyApp.getInstance() instead, so they work without an instance and reach the same file name. The
 * static pref and editor fields are reassigned on every call and shared by all instances, so a
 * caller can rely on nothing they hold between calls.
 */
package com.welvotor.ielts.vocabulary.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvotor.ielts.vocabulary.MyApp;

public class CommonHelper {

    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    private Context context;

    public CommonHelper(Context context) {
        this.context = context;
    }

    /**
     * Lowercases the word and capitalises its first character, e.g. "hELLO" becomes "Hello"; a
     * null or empty word raises an exception that is caught, so the empty result is returned.
     */
    public static String firstUpperCase(String word) {
        String first = "";
        try {
            StringBuilder builder = new StringBuilder(word.toLowerCase());
            builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
            first = builder.toString();
        } catch (NullPointerException nullExc) {

        } catch (Exception exception) {

        }
        return first;

    }

    public void setLongPref(String key, Long val) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * A missing key reads as 0; getIntPref and getBoolPref without a default likewise give 0 and
     * false.
     */
    public Long getLongPref(String key) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getLong(key, 0l);
    }

    /**
     * Unlike every other accessor, this reads the file named "ielts" rather than the package-named
     * file, so values stored with setPrefString are not visible here.
     */
    public String getprefString(String key, String defval) {
        String CUR_ID_VERSION = "ielts";
        pref = context.getSharedPreferences(CUR_ID_VERSION, Context.MODE_PRIVATE);
        String data = pref.getString(key, defval);
        return data;
    }


    public static void setStringPref(String key, String val) {
        pref = MyApp.getInstance().getSharedPreferences(MyApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static String getStringPref(String key, String defval) {
        pref = MyApp.getInstance().getSharedPreferences(MyApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, defval);
    }


    public void setIntPref(String key, int val) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public int getIntPref(String key) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public int getIntPref(String key, int defval) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, defval);
    }

    public void setBoolPref(String key, boolean val) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public boolean getBoolPref(String key) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public boolean getBoolPref(String key, boolean dev) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, dev);
    }


    public void setPrefString(String key, String val) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public String getprefString(String key) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns null when the key has never been set.
        String data = pref.getString(key, null);
        return data;
    }


    /**
     * Removes every key in the package-named file, including keys written by the static string
     * methods.
     */
    public void clearPreference() {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.clear();
        editor.commit();
    }

}
