/*
 * Holds process-wide state for the app and runs its ad logic for two ad SDKs. onCreate runs once
 * per process: it opens a greenDAO session on the local database, starts Google Mobile Ads
 * initialization, registers test device ids, creates the AppOpenManager and starts the vocabulary
 * notification service. Banners come in two kinds. Two com.facebook.ads banners of 50 and 90 dp
 * height are preloaded, and an AdMob banner is placed into an activity's adView layout, which
 * falls back to the preloaded 50 dp banner when it fails. Interstitials from both SDKs keep load
 * and show flags here and mirror the showing state into AppOpenManager.isShowingAd.
 * InitFANInterstitialAd must run before loadFANInterstitialAd or showFANInterstitialAd can do
 * anything, because only it creates the ad object and its load config.
 */
package com.welvotor.ielts.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.entities.DaoMaster;
import com.welvotor.ielts.vocabulary.entities.DaoSession;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.AppOpenManager;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.service.VocabularyNotificationService;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.greenrobot.greendao.database.Database;

public class MyApp extends MultiDexApplication {
    /**
     * Database file name given to the greenDAO open helper.
     */
    private static final String DATABASE_NAME = "IELTSLocal";
    public static final boolean ENCRYPTED = false;
    private DaoSession daoSession;
    private IELTSModel model;
    /**
     * Assigned at the start of onCreate, so getInstance returns null until the Application object
     * has been created.
     */
    private static MyApp mInstance;
    AdView adViewFace50, adViewFace90;
    /**
     * A Loaded flag is set by its banner's listener. isFace50Display is set when that banner is
     * put into a layout by the AdMob failure fallback. _reloadFaceBanner reloads a banner only
     * when both of its flags are true.
     */
    boolean isFace50Loaded = false, isFace90Loaded = false, isFace50Display = false, isFace90Display = false;
    /**
     * Static and written only by activityResumed and activityPaused, so it is correct only if
     * activities call those from their lifecycle callbacks.
     */
    private static boolean activityVisible;

    ///Admob Ads\\\
    com.google.android.gms.ads.interstitial.InterstitialAd interstitial;
    boolean isPopupAdmobLoaded = false;
    /**
     * True from the moment either interstitial is displayed until it is dismissed.
     */
    public boolean isPopupShowing = false;
    /**
     * Guards loadAdmobInterstitialAd so at most one AdMob interstitial request is in flight at a
     * time.
     */
    boolean isPopupAdmobLoading = false;
    private static final String adTag = "MyAppAds";
    private static AppOpenManager appOpenManager;
    private com.facebook.ads.InterstitialAd FANInterstitialAd;
    /**
     * Built once together with its listener in InitFANInterstitialAd, and reused for later loads
     * of the same ad object.
     */
    InterstitialAd.InterstitialLoadAdConfig loadAdConfig;

    /**
     * True between the FAN interstitial's onAdLoaded and its display or error;
     * showFANInterstitialAd decides from it whether to show or to load.
     */
    private Boolean FANPopupLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // DevOpenHelper is greenDAO's development helper, which drops and recreates all tables
        // when the schema version rises, so stored rows do not survive a schema upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DATABASE_NAME);
        Database db = helper.getWritableDb();
        // One session is made per process and is handed out by getDaoSession.
        daoSession = new DaoMaster(db).newSession();
        // Initialization runs asynchronously, and its callback only logs each mediation adapter's
        // state and latency.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d(adTag, String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
        // Requests from the listed device ids receive test ads; the configuration must be set
        // before ads are requested to apply to them.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(Arrays.asList("87221FCE160EE6F5DEA91E6C56D783BE", "8D3DACB6D50EB7A174D571A0B4108DED",
                                "AC98C820A50B4AD8A2106EDE96FB87D4", "19346493287DE1F4C222A579ACC1A450",
                                "D45A1EC9BB692B85C65EDE038D37D8BF", "813636DC567BC12B0E60109E215F1B41",
                                "49A339EBF41A64A1D1503A2AFBB702DE", "E5982B69640854D4AD7EB51DD8D28D8E"))
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        appOpenManager = new AppOpenManager(this);
        // The notification service is started each time the process is created.
        startService(new Intent(this, VocabularyNotificationService.class));
    }


    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static MyApp getInstance() {
        return mInstance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public void setModel(IELTSModel model) {
        this.model = model;
    }

    public IELTSModel getModel() {
        return model;
    }

    /**
     * Creates both banner views and starts loading each one. Only the listeners' onError and
     * onAdLoaded change state, by setting the matching Loaded flag.
     */
    private void _initFaceBanner() {
        adViewFace50 = new AdView(this, "YOUR_FAN_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Set a listener to get notified on changes or when the user interact with the ad.
        AdListener adListener50 = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                isFace50Loaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                isFace50Loaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        AdView.AdViewLoadConfig loadConfig50 = adViewFace50.buildLoadAdConfig().withAdListener(adListener50).build();
        adViewFace50.loadAd(loadConfig50);

        adViewFace90 = new AdView(this, "YOUR_FAN_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);

        // Set a listener to get notified on changes or when the user interact with the ad.
        AdListener adListener90 = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                isFace90Loaded = false;
                Log.v("ad Face", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                isFace90Loaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        AdView.AdViewLoadConfig loadConfig90 = adViewFace90.buildLoadAdConfig().withAdListener(adListener90).build();
        adViewFace90.loadAd(loadConfig90);
    }

    /**
     * On the first call, while either view is null, this builds and loads both banners. Later
     * calls reload only a banner that has loaded and been displayed, clearing its flags first so
     * the new load's callbacks set them again. Exceptions from reloading are swallowed.
     */
    public void _reloadFaceBanner() {
        if (adViewFace90 == null || adViewFace50 == null) {
            _initFaceBanner();
        } else {
            try {
                if (isFace90Loaded && isFace90Display) {
                    isFace90Loaded = false;
                    isFace90Display = false;
                    adViewFace90.loadAd();
                }
                if (isFace50Loaded && isFace50Display) {
                    isFace50Display = false;
                    isFace50Loaded = false;
                    adViewFace50.loadAd();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Converts dp to pixels by multiplying by the display density and rounding half up: 50 dp at
     * density 2.75 gives 137.5 + 0.5 = 138 px. If reading the display metrics throws, the dp value
     * is returned unconverted.
     */
    public int dpiToPx(float dpi, Context context) {
        float dentisy = 3;
        try {
            dentisy = getResources().getDisplayMetrics().density;
        } catch (Exception ex) {
            return (int) dpi;
        }
        float px = dpi * dentisy;
        return (int) (px + 0.5f);
    }

    public com.google.android.gms.ads.AdSize getSmartBannerSize(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // adWidth is the screen width in dp. For example, 1080 px / 2.75 = 392 dp, and this width
        // is passed to the adaptive banner size.
        int adWidth = (int) (outMetrics.widthPixels / getResources().getDisplayMetrics().density);
        // Returns an anchored adaptive banner size for the current orientation at the full screen
        // width in dp.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * The activity's layout must contain a LinearLayout with id adView. Its previous children are
     * always removed. When helper.isShowAd() is false the container is hidden and nothing is
     * loaded; otherwise it is shown with a 50 dp minimum height so the space is reserved before an
     * ad arrives.
     */
    public void _loadBanner(Activity activity, TrungstormsixHelper helper) {

        LinearLayout adLayout = activity.findViewById(R.id.adView);
        adLayout.removeAllViews();
        if (helper.isShowAd()) {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setMinimumHeight(dpiToPx(50, activity));
            try {
                adLayout.setBackgroundResource(R.color.primary_dark);
            } catch (Exception ex) {
            }
        } else {
            adLayout.setVisibility(View.GONE);
            return;
        }
        int val = new Random().nextInt(100);

        if (!isFace50Loaded || !isFace90Loaded || val < 100) {
            com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError i) {
                    super.onAdFailedToLoad(i);
                    Log.v(adTag, i.getMessage() + " " + i.getCode());
                    // Fallback on AdMob failure: if the 50 dp FAN banner has loaded, it replaces
                    // the failed view. It is marked displayed so a later _reloadFaceBanner
                    // refreshes it.
                    if (isFace50Loaded) {
                        // A View can have only one parent, and this banner may still sit in
                        // another activity's container, so it is detached before addView.
                        if (adViewFace50.getParent() != null)
                            ((ViewGroup) adViewFace50.getParent()).removeAllViews();
                        adLayout.removeAllViews();

                        adLayout.addView(adViewFace50);
                        isFace50Display = true;
                    }
                }
            };
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
            AdRequest adRequest = new AdRequest.Builder().build();
            try {
                // Picks the adaptive size about half the time (draws 0 to 49 of 0 to 99) and the
                // standard BANNER size otherwise. BANNER is also used if computing the adaptive
                // size throws.
                if (new Random().nextInt(100) < 50)
                    adView.setAdSize(getSmartBannerSize(activity));
                else
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            } catch (Exception ex) {
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            }
            adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            // The view is added to the container before the request, so it occupies the reserved
            // space while loading.
            adLayout.addView(adView);
            adView.loadAd(adRequest);
            adView.setAdListener(adListener);
        }
    }

    /**
     * Starts a load only when none is in flight and no ad is held. On success the ad is stored in
     * interstitial; on failure it stays null and the loading flag is cleared so the next call
     * retries.
     */
    public void loadAdmobInterstitialAd() {
        if (!isPopupAdmobLoading && interstitial == null) {
            isPopupAdmobLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    isPopupAdmobLoading = false;
                    interstitial = interstitialAd;
                    Log.d(adTag, "The ad loaded!");
                    super.onAdLoaded(interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error
                    isPopupAdmobLoading = false;
                    interstitial = null;
                    Log.d(adTag, "The ad failed to load. " + loadAdError.getCode() + loadAdError.getMessage());
                    super.onAdFailedToLoad(loadAdError);
                }
            });
        }
    }

    /**
     * Does nothing for pro users. With a ready ad it attaches the callbacks, shows it and stores a
     * time 15000 ms ahead under PREF_SHOWAD. With no ready ad it only starts a load, so that call
     * shows nothing and a later call can.
     */
    public void showAdmobInterstitialAd(Activity activity, TrungstormsixHelper helper) {
        if (AppConfig.IS_PRO || helper.isProVersion())
            return;
        if (interstitial != null && !isPopupAdmobLoading) {
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    isPopupAdmobLoading = false;
                    isPopupShowing = false;
                    AppOpenManager.isShowingAd = false;
                    // interstitial was set to null in onAdShowedFullScreenContent, so this load
                    // passes its guard and preloads the next ad.
                    loadAdmobInterstitialAd();
                    super.onAdDismissedFullScreenContent();
                    Log.d(adTag, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    // Called when fullscreen content failed to show. The dead ad is dropped so the
                    // next call loads a new one.
                    interstitial = null;
                    Log.d(adTag, "The ad failed to load. " + adError.getCode() + adError.getMessage());
                    super.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    isPopupShowing = true;
                    // Clearing the reference on show keeps the same ad from being shown twice and
                    // lets loadAdmobInterstitialAd start a new request.
                    interstitial = null;
                    AppOpenManager.isShowingAd = true;
                    Log.d(adTag, "The ad was shown.");
                    super.onAdShowedFullScreenContent();
                }
            });
            interstitial.show(activity);
            helper.setLongPref(AppConfig.PREF_SHOWAD, (System.currentTimeMillis() + 15000));
        } else {
            loadAdmobInterstitialAd();
        }
    }


    /**
     * Does nothing for pro users. The ad object and its listener config are each created only
     * once, so the listener keeps the helper from the first call. Every call then requests a load.
     */
    public void InitFANInterstitialAd(TrungstormsixHelper helper) {
        if (AppConfig.IS_PRO || helper.isProVersion())
            return;
        if (FANInterstitialAd == null)
            FANInterstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");
        if (loadAdConfig == null) {
            InterstitialAdListener adListener = new InterstitialAdListener() {

                // Implement all the callbacks from InterstitialAdListener
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    FANPopupLoaded = false;
                    isPopupShowing = true;
                    AppOpenManager.isShowingAd = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    helper.setLongPref("nextShowAd", (System.currentTimeMillis() + 40000));
                    FANPopupLoaded = false;
                    isPopupShowing = false;
                    AppOpenManager.isShowingAd = false;
                    // Preloads the next FAN interstitial as soon as the current one is dismissed.
                    FANInterstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.v("FAN ad error", ad.getPlacementId() + adError.getErrorMessage() + " " + adError.getErrorCode());
                    FANPopupLoaded = false;
                    AppOpenManager.isShowingAd = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    FANPopupLoaded = true;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    helper.setLongPref("nextShowAd", (System.currentTimeMillis() + 80000));
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };
            loadAdConfig = FANInterstitialAd.buildLoadAdConfig().withAdListener(adListener).build();
        }
        FANInterstitialAd.loadAd(loadAdConfig);
    }

    /**
     * Does nothing until InitFANInterstitialAd has created the ad and its config, and skips the
     * request while an ad is already loaded.
     */
    public void loadFANInterstitialAd() {
        if (FANInterstitialAd != null && loadAdConfig != null) {
            if (!FANPopupLoaded)
                FANInterstitialAd.loadAd(loadAdConfig);
        }
    }

    /**
     * Shows only an already loaded ad; otherwise it requests a load, so a call made while nothing
     * is loaded shows no ad.
     */
    public void showFANInterstitialAd() {
        if (FANPopupLoaded)
            FANInterstitialAd.show();
        else
            loadFANInterstitialAd();
    }
}
