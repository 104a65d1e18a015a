/*
 * Shows one category's words in a swipeable pager, with a counter, previous and next buttons, a
 * timed autoplay, a settings shortcut and a share button. onCreate loads the word list (liked
 * words when catId is 0) and the saved index from the preference "voc_pos"+catId, and onCreateView
 * wires the views, after which every page change writes the index back to that key. The field
 * position is shared by the page listener, nextVoc, prevVoc, the play button, the config button
 * and sharing, while size is fixed from the list in onCreate. Autoplay is a Handler loop in
 * mStatusChecker that stopRepeatingTask and onDestroyView remove.
 */
package com.welvotor.ielts.vocabulary;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.koushikdutta.ion.Ion;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.welvotor.ielts.vocabulary.adapter.VocsPagerAdapter;
import com.welvotor.ielts.vocabulary.animation.ZoomOutPageTransformer;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.util.ArrayList;
import java.util.Random;

public class VocViewPagerFragment extends Fragment {
    private ViewPager viewPager;
    private VocsPagerAdapter mAdapter;
    private Handler mHandler;
    /**
     * Boxed category id; 0 selects the liked words, any other value one category, and it also
     * forms the preference key "voc_pos"+catId.
     */
    private Long catId;
    FragmentActivity activity;
    ArrayList<Voc> vocs;
    IELTSModel datasource;
    TrungstormsixHelper helper, myhelper;
    View rootView;
    int position;
    /**
     * List length captured once in onCreate; the counter, the modulo in nextVoc and the share
     * guard all use it.
     */
    int size = 1;
    /**
     * Set by the play button, cleared by the play button and by stopRepeatingTask.
     */
    Boolean isPlaying = false;
    /**
     * Delay in milliseconds between autoplay steps; 20000 until play is pressed, then replaced by
     * "waiting_time" seconds, e.g. the default 8 gives 8000.
     */
    private int mInterval = 20000;
    TextView sentencesLbl;
    MyApp app;
    SharedPreferences pr;

    public VocViewPagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FragmentActivity) getActivity();
        app = (MyApp) getActivity().getApplication();
        activity = (FragmentActivity) getActivity();
        helper = new TrungstormsixHelper(getActivity());
        if (getArguments() != null) {
            catId = getArguments().getLong("catId");
        }
        // Reuses the model the application holds; only when that is null is a separate one created
        // and opened here, and any exception from that is swallowed.
        datasource = app.getModel();

        if (datasource == null) {
            try {
                datasource = new IELTSModel(getActivity());
                datasource.createDatabase();
                datasource.open();
            } catch (Exception e) {

            }
        }

        // The list is loaded only when absent or empty, so an instance that already has words
        // keeps them.
        if(vocs == null || vocs.size() == 0) {
            if (catId == 0) {
                vocs = datasource.getAllLikeVocs();
            } else {
                vocs = datasource.getAllVocsByCat(catId);
            }
        }

        // With catId 12 the key is "voc_pos12", the same key VocsListFragment writes when a row is
        // tapped, so the pager opens at the tapped word.
        position = helper.getIntPref("voc_pos" + catId);
        // Computed once; the counter and nextVoc do not see later changes to the list.
        size = vocs.size();

        mHandler = new Handler();

        myhelper = new TrungstormsixHelper(getActivity());
    }

    /**
     * Stores the id under ARG_PARAM1, which is "catId", the key onCreate reads back.
     */
    public static VocViewPagerFragment newInstance(Long catId) {
        VocViewPagerFragment fragment = new VocViewPagerFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, catId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_voc, container, false);


        TextView current = (TextView) rootView.findViewById(R.id.current);
        // The counter is 1-based: index 4 of 40 words shows "5/40".
        current.setText((position + 1) + "/" + size);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The adapter uses the host activity's support fragment manager.
        mAdapter = new VocsPagerAdapter(activity.getSupportFragmentManager(), vocs);

        mAdapter.saveState();
        viewPager.setAdapter(mAdapter);

        // The saved index is applied before the page listener is added below, so restoring it runs
        // no ad roll, preference write or sync.
        viewPager.setCurrentItem(position);

        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        ImageView icon = (ImageView) rootView.findViewById(R.id.next);
        icon.setImageDrawable(
                myhelper.createIcon(GoogleMaterial.Icon.gmd_navigate_next,
                        33,
                        getResources().getColor(R.color.primary_dark),
                        getResources().getColor(R.color.accent))
        );

        ImageView iconPrev = (ImageView) rootView.findViewById(R.id.prev);
        iconPrev.setImageDrawable(
                myhelper.createIcon(GoogleMaterial.Icon.gmd_navigate_before,
                        33,
                        getResources().getColor(R.color.primary_dark),
                        getResources().getColor(R.color.accent))
        );

        ImageView iconConfig = (ImageView) rootView.findViewById(R.id.config);
        iconConfig.setImageDrawable(
                myhelper.createIcon(GoogleMaterial.Icon.gmd_settings,
                        33,
                        getResources().getColor(R.color.primary_dark),
                        getResources().getColor(R.color.accent))
        );

        ImageView iconPlay = (ImageView) rootView.findViewById(R.id.play);
        iconPlay.setImageDrawable(
                myhelper.createIcon(GoogleMaterial.Icon.gmd_play_circle_filled,
                        33,
                        getResources().getColor(R.color.primary_dark),
                        getResources().getColor(R.color.accent))
        );

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TextView current = (TextView) rootView.findViewById(R.id.current);
                current.setText((position + 1) + "/" + size);
                // The parameter shadows the field, so the qualified name is needed to update the
                // shared index used by next, prev, share and config.
                VocViewPagerFragment.this.position = position;

                // Every page change gives a chance of an interstitial, with the rate lowered by 7.
                loadAds(7);
                try {
                    // Persisting on each change lets the list screen and a reopened pager resume
                    // at this word.
                    helper.setIntPref("voc_pos" + String.valueOf(catId), VocViewPagerFragment.this.position);

                    Voc voc = vocs.get(position);

                    // Only words with state 3 are sent, and only while the device is online.
                    if (voc.getState() == 3  && helper.isInternetConnected()) {

                        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        String APP_TOKEN = TrungstormsixHelper.getStringPref("api_token", "");

                        if (!voc.getIsSync() && helper.isInternetConnected()) {
                            // The local flag is set before the request is sent and the request's
                            // result is not read, so later visits skip this word either way.
                            datasource.updateSync(voc.getId(), true);

                            // Form-encoded POST with the category, word id, word and meaning,
                            // empty exId and example, the device id and the stored api_token;
                            // asString is started without a callback.
                            Ion.with(VocViewPagerFragment.this)
                                    .load("https://api.vocab-sample.example/api/ielts/saveUserVoc")
                                    .setBodyParameter("catId", catId.toString())
                                    .setBodyParameter("id", Long.toString(voc.getId()))
                                    .setBodyParameter("exId", "")
                                    .setBodyParameter("word", voc.getEn())
                                    .setBodyParameter("mean", voc.getMean())
                                    .setBodyParameter("example", "")
                                    .setBodyParameter("deviceId", deviceId)
                                    .setBodyParameter("api_token", APP_TOKEN)
                                    .asString();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        sentencesLbl = (TextView) rootView.findViewById(R.id.sentencesLbl);
        pr = getActivity().getSharedPreferences("ielts", Context.MODE_PRIVATE);

        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextVoc();
            }
        });


        rootView.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevVoc();
            }
        });

        rootView.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Autoplay delay is stored in seconds under "waiting_time", default 8, and read
                // again on each press.
                int waitingTime = pr.getInt("waiting_time", 8);
                mInterval = waitingTime * 1000;
                ImageView icon = (ImageView) v;
                if (!isPlaying) {
                    isPlaying = true;
                    icon.setImageDrawable(
                            myhelper.createIcon(GoogleMaterial.Icon.gmd_pause_circle_filled,
                                    33,
                                    getResources().getColor(R.color.primary_dark),
                                    getResources().getColor(R.color.accent))
                    );
                    // step back so the first tick shows the current word
                    position--;
                    // The first step runs immediately and increments position back, so the current
                    // word stays shown: index 0 becomes -1, then 0, and the first move happens
                    // after mInterval.
                    startRepeatingTask();
                } else {
                    icon.setImageDrawable(
                            myhelper.createIcon(GoogleMaterial.Icon.gmd_play_circle_filled,
                                    33,
                                    getResources().getColor(R.color.primary_dark),
                                    getResources().getColor(R.color.accent))
                    );
                    // stopRepeatingTask also resets the icon and clears isPlaying.
                    stopRepeatingTask();
                    isPlaying = false;
                }
            }
        });

        rootView.findViewById(R.id.config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ConfigFragment(catId);
                // Saving the index before the screen is replaced lets the pager resume here when
                // reopened.
                helper.setIntPref("voc_pos" + String.valueOf(catId), position);

                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

            }
        });

        rootView.findViewById(R.id.share_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is initialized on every tap, before the dialog is created.
                FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
                CallbackManager callbackManager;

                // The callback manager lives only in this click; the callback shows a toast on
                // success and ignores cancel and error.
                callbackManager = CallbackManager.Factory.create();

                ShareDialog shareDialog;

                shareDialog = new ShareDialog(getActivity());
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        myhelper.toast("This word is shared. :)");
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });

                // Shares only when the dialog can show link content and the list is not empty.
                if (ShareDialog.canShow(ShareLinkContent.class) && size > 0) {
                    String desContent = Html.fromHtml(vocs.get(position).getMean()).toString();
                    // HTML tags are stripped from the meaning, then it is cut to 120 characters
                    // plus "... ", so a 300-character meaning becomes 124 characters before the
                    // app suffix is added.
                    if (desContent.length() > 120)
                        desContent = desContent.substring(0, 120).toString() + "... ";
                    desContent += " -- IELTS Vocabulary (ILVOC)  ";
                    String title = vocs.get(position).getEn();
                    // With word "abate" and pronunciation "əˈbeɪt" the title becomes
                    // "abate/əˈbeɪt/"; without a pronunciation it is the word alone.
                    if (vocs.get(position).getPronunciation() != null)
                        title += "/" + vocs.get(position).getPronunciation() + "/";


                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(title)
                            .setContentDescription(desContent)
                            .setImageUrl(Uri.parse("https://lh4.ggpht.com/YenjIaEBFc1du8Lg3xMGhr9L1hTXiS0_tMoJ5fEkwMje8hKhrZ3eiuqBjFSo2tmoCQo=w300"))
                            .setContentUrl(Uri.parse("https://fb.me/FB_APP_LINK_ID"))
                            .build();

                    shareDialog.show(content);
                }
            }
        });

        return rootView;
    }

    /**
     * Each tick reschedules itself before advancing, so when nextVoc stops playback at the end,
     * removeCallbacks cancels the run just posted; in the reverse order a stop would be followed
     * by a fresh post and the loop would keep going.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mStatusChecker, mInterval);
            nextVoc();
        }
    };

    void startRepeatingTask() {
        // Runs the first tick synchronously instead of waiting one interval.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        ImageView icon = (ImageView) rootView.findViewById(R.id.play);
        icon.setImageDrawable(
                myhelper.createIcon(GoogleMaterial.Icon.gmd_play_circle_filled,
                        33,
                        getResources().getColor(R.color.primary_dark),
                        getResources().getColor(R.color.accent))
        );
        mHandler.removeCallbacks(mStatusChecker);
        isPlaying = false;
    }

    /**
     * Advances one word and wraps to 0 after the last. With 10 words, index 9 moves to 10, which
     * becomes 0. Reaching the end stops playback when "isRepeat" is false, but the index still
     * wraps. An empty list, such as favourites with no liked word, has nothing to step to.
     */
    private void nextVoc() {
        if (size == 0) return;
        position++;
        if (position == size) {
            Boolean isRepeat = pr.getBoolean("isRepeat", true);
            if (!isRepeat)
                stopRepeatingTask();
        }
        position = position % size;
        viewPager.setCurrentItem(position);
    }

    private void prevVoc() {
        // Steps back and wraps to the last word: with 10 words, index 0 becomes -1, then 9. The
        // wrap uses vocs.size() rather than size.
        position--;
        if (position < 0) {
            position = vocs.size() - 1;
        }

        viewPager.setCurrentItem(position);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending ticks so the loop does not move a pager whose view is gone.
        mHandler.removeCallbacks(mStatusChecker);
    }

    private static final String ARG_PARAM1 = "catId";


    /**
     * Rolls for an interstitial ad; decrease lowers the chance for this caller.
     */
    private void loadAds(int decrease) {
        try {
            if(helper.isShowPopup()) {
                // Base rate comes from the "adrate" preference, defaulting to
                // AppConfig.adratePercental.
                int rate = helper.getIntPref("adrate", AppConfig.adratePercental);

                rate = rate - decrease;
                Random r = new Random();
                // nextInt(140) gives 0 to 139 and the ad shows when the roll is at most the rate:
                // a rate of 50 minus 7 is 43, so 44 of 140 rolls, about 31 percent.
                int curRate = r.nextInt(140);
                if (curRate <= rate) {
                    int faceRate = r.nextInt(100);
                    // A second roll from 0 to 99 picks the first ad kind when it is below
                    // AppConfig.faceBookAdRate, e.g. 30 means 30 percent, and the other kind
                    // otherwise.
                    if (faceRate < AppConfig.faceBookAdRate) {
                        app.showFANInterstitialAd();
                    } else {
                        app.showAdmobInterstitialAd(getActivity(), helper);
                    }
                    Long timetick = System.currentTimeMillis();
                    // Stores a time 45000 milliseconds after now under AppConfig.PREF_SHOWAD.
                    helper.setLongPref(AppConfig.PREF_SHOWAD, timetick + 45000);
                }
            }
        } catch (NullPointerException e) {

        }
    }
}
