// Stand-in for the Facebook Audience Network SDK: fills no ad, every load reports "no fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAds never loads anything; it posts a no-fill error to the listener on the main looper,
 * unlike the Audience Network SDK, which requests the ads.
 */
public class NativeAdsManager {
    private final String placementId;
    private final int adsCount;
    private Listener listener;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int adsCount) {
        this.placementId = placementId;
        this.adsCount = adsCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAdBase.MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdError(AdError.NO_FILL);
            }
        });
    }
}
