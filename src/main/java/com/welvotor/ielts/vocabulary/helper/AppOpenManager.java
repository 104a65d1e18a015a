package com.welvotor.ielts.vocabulary.helper;

import com.welvotor.ielts.vocabulary.MyApp;

/**
 * Manages the app-open ad. isShowingAd is true while any full-screen ad is on screen, so that no
 * app-open ad is shown on top of it.
 */
public class AppOpenManager {
    public static boolean isShowingAd = false;
    private final MyApp myApplication;

    public AppOpenManager(MyApp myApplication) {
        this.myApplication = myApplication;
    }
}
