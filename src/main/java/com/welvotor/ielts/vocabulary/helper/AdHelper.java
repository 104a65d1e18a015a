/*
 * Listens to ad events and decides when the next ad may show, by storing a not-before time in
 * milliseconds under the AppConfig.PREF_SHOWAD preference key. isShowAd() returns true only when a
 * network is connected and the current time has reached that stored time. Load, click and close
 * events push the stored time forward. Callers must check isShowAd() before every show for this
 * spacing to take effect.
 */
package com.welvotor.ielts.vocabulary.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;

public class AdHelper extends AdListener {

    private TrungstormsixHelper helper;
    private Long timeClikAd =0l;
    private String nextShow = AppConfig.PREF_SHOWAD;
    private Boolean isBanner = false;
    private Activity adActivity;

    public AdHelper(Activity activity, boolean isBanner) {
        adActivity = activity;
        this.helper = new TrungstormsixHelper(adActivity);
        this.isBanner = isBanner;
    }

    public AdHelper(TrungstormsixHelper helper) {
        this.helper = helper;
    }

    public boolean isInternetConnected(){
        try{
            // Any exception while querying connectivity is treated as offline.
            ConnectivityManager cm = (ConnectivityManager)adActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isOnline = (activeNetwork != null && activeNetwork.isConnected());
            return isOnline;
        }catch (Exception ex){
            return false;
        }


    }

    public boolean isShowAd(){
        if(!isInternetConnected()){

            return false;
        }

        Long timeNow = System.currentTimeMillis();
        Long timeFuture = helper.getLongPref(nextShow);
        if(timeNow>=timeFuture) return true;
        return false;
    }


    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {

        // Records when the user left the app through the ad; onAdClosed treats this as the time of
        // the click.
        timeClikAd = System.currentTimeMillis();
        super.onAdLeftApplication();
    }



    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Only non-banner ads push back the next show, to 20 000 ms after this one loaded.
        if(isBanner==false){
            Long timeNow = System.currentTimeMillis();
            helper.setLongPref(nextShow,timeNow+20000l);
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdClosed() {

        try{
            Long timeClose = System.currentTimeMillis();
            // A click followed by more than TIME_AD (4000 ms) away from the app blocks ads for
            // HIDE_AD minutes; e.g. click at 10 000 and close at 15 000 gives 5000 > 4000, so the
            // next show is 15 000 + 3 × 60 000 = 195 000.
            if(timeClikAd!=0l &&((timeClose-timeClikAd)>AppConfig.TIME_AD)){
                helper.setLongPref(nextShow,timeClose+(AppConfig.HIDE_AD*(1000l*60l)));
            }else{
                // Otherwise the next ad may show 25 000 ms after closing.
                helper.setLongPref(nextShow,System.currentTimeMillis() +25000l);
            }
            // A click counts for the ad it was made on only.
            timeClikAd = 0l;
        }catch (Exception ex){}


        super.onAdClosed();
    }
}
