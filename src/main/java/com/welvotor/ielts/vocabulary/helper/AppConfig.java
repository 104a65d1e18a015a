/*
 * Holds app-wide settings as static fields: server base addresses, ad placement keys, ad-pacing
 * values, and a few mutable flags and counters that other classes read and write while the app
 * runs.
 */
package com.welvotor.ielts.vocabulary.helper;

public class AppConfig {
    public static String SERVER_LINK = "http://edu-app.example/index.php/apiil";
    public static String SERVER_LINK_APIV1 = "http://apiv1.edu-app.example/api/ielts";
    public static String KEY_APP_NEXT = "YOUR_APPNEXT_PLACEMENT_ID";
    public static boolean IS_PRO = false;

    public static int splash_showed = 0;

    public static final String BASE_HOST = "http://edu-app.example";


    public static final String PREF_SHOWAD = "lastclickad";

    public static final String SERVER_AUDIO_FOLDER ="http://api.edu-app.example/audio/ielts/";
    /**
     * In milliseconds; AdHelper compares it with the time between an ad click and the ad's close.
     */
    public static final Long TIME_AD = 4000L;
    /**
     * AdHelper multiplies this by 60 000 to get milliseconds, so 3 gives 180 000 ms.
     */
    public static final Long HIDE_AD = 3L;// phút


    public static int adratePercental = 28;
    public static int faceBookAdRate = 50;


    public static final String KEY_APP = "YOUR_ADMOB_APP_ID";
    public static final String KEY_ADMOD_BANNER = "YOUR_ADMOB_BANNER_ID";
    public static final String KEY_ADMOD_BANNER_VOC = "YOUR_ADMOB_BANNER_VOC_ID";
    public static final String KEY_ADMOD_POPUP = "YOUR_ADMOB_POPUP_ID";
    public static final String KEY_FACE_BANNER = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static final String KEY_FACE_NATIVE = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
    public static final String KEY_FACE_POPUP = "YOUR_FACEBOOK_POPUP_PLACEMENT_ID";
    public static final String KEY_FACE_POPUP_DIC = "YOUR_FACEBOOK_POPUP_DIC_PLACEMENT_ID";
}
