package com.welvotor.ielts.vocabulary;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;

/**
 * Common base of the app's screens: tells MyApp when a screen is in the foreground and answers
 * whether the device is online.
 */
public class BaseActivity extends AppCompatActivity {

    public boolean isInternetConnected() {
        return TrungstormsixHelper.isInternetConnected(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApp.activityPaused();
    }
}
