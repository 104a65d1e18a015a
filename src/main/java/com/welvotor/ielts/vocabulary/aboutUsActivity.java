/*
 * Shows the About screen, with the toolbar titled About and a line reading "Version " followed by
 * the build's version name.
 */
package com.welvotor.ielts.vocabulary;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Plain about screen: the app's name and version.
 */
public class aboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Makes the layout's toolbar the action bar, so setTitle shows in it.
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        setTitle("About");
        ((TextView) findViewById(R.id.version)).setText("Version " + BuildConfig.VERSION_NAME);
    }
}
