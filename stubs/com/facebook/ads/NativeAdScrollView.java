// Stand-in for the Facebook Audience Network SDK: fills no ad, every load reports "no fill".
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Holds the manager's ads; the manager never has any, so it stays empty. */
public class NativeAdScrollView extends LinearLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
