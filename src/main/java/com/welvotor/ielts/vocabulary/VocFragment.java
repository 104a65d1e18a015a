/*
 * Shows one vocabulary entry chosen by its id and lets the user study it: the word with
 * pronunciation and type, its meaning, example sentences with the other words linked to each
 * sentence, a favourite toggle, a personal note, audio playback, and a spoken-practice test.
 * onCreate loads the model, the entry and its saved speaking tests. onCreateView inflates and
 * binds the layout, rebuilds the test list and star row, then calls setVoc to fill and wire every
 * view and work out audioPath and audioLink. Playback shares mediaPlayer and audioPath across the
 * play listeners, downloadMp3 and playMp3, and falls back to a TextToSpeech engine that onStop
 * shuts down and onResume rebuilds. Practice runs the speech recognizer, scores the best match
 * into 0 to 5 stars, and stores the returned recording as a SpeakingTest row.
 */
package com.welvotor.ielts.vocabulary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.dictionarylibrary.CustomSpanWordUtils;
import com.welvotor.dictionarylibrary.TranslateWordListenner;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.entities.DaoSession;
import com.welvotor.ielts.vocabulary.entities.SpeakingTest;
import com.welvotor.ielts.vocabulary.entities.SpeakingTestDao;
import com.welvotor.ielts.vocabulary.helper.AudioHelper;
import com.welvotor.ielts.vocabulary.helper.CommonHelper;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Sentence;
import com.welvotor.ielts.vocabulary.model.Voc;
import com.welvotor.ielts.vocabulary.view.SpeakingTestDeleteListener;
import com.welvotor.ielts.vocabulary.view.SpeakingTestItemView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VocFragment extends Fragment implements TranslateWordListenner {

    /**
     * Request code that onActivityResult uses to pick out speech recognizer results started by
     * checkSpeak.
     */
    protected static final int RESULT_SPEECH = 1313;
    MediaPlayer mediaPlayer=null;
    /**
     * Set on the first press that streams remote audio, so later presses resume the existing
     * player instead of starting a new stream.
     */
    Boolean isPlay=false;
    /**
     * True from the start of playback until the completion listener in playMp3 clears it; the
     * remote play branch reads it to decide whether to call start again.
     */
    Boolean isPlaying=false;
    /**
     * True only when this fragment opened its own IELTSModel, which tells onDestroy to close it.
     */
    Boolean isNewdatasource=false;
    int position;
    /**
     * TextToSpeech engine used when there is no audio file; null until initTextToSpeech runs and
     * again after onStop shuts it down.
     */
    TextToSpeech ttobj;
    View rootView;
    String audioLink=null;
    int size=1;
    Voc voc=null;
    /**
     * The five star images in order, filled by onCreateView before setStars can index into it.
     */
    List<ImageView> imgs;
    MyApp app;
    String fileDir=null;
    DaoSession daoSession;
    /**
     * Request code for the text-to-speech data check that onCreateView starts and onActivityResult
     * handles.
     */
    Integer MY_DATA_CHECK_CODE=121212;

    AudioHelper audioHelper;

    /**
     * Local cache path for this entry's audio, set at the end of setVoc; the play listeners read
     * it at click time, so it is already set when they run.
     */
    String audioPath;

    /**
     * Speaking tests saved for this entry, kept in the same order as the rows shown in lnOldRecord
     * so deletes and inserts can rebuild the list from it.
     */
    List<SpeakingTest> tests;
    SpeakingTestDao speakingTestDao;
    @BindView(R.id.lnOldRecord) LinearLayout lnOldRecord;
    @BindView(R.id.imgStart1) ImageView imgStart1;
    @BindView(R.id.imgStart2) ImageView imgStart2;
    @BindView(R.id.imgStart3) ImageView imgStart3;
    @BindView(R.id.imgStart4) ImageView imgStart4;
    @BindView(R.id.imgStart5) ImageView imgStart5;

    //vocab detail
    private RelativeLayout rlEditVoc;
    private EditText mEdNote;
    private TextView mTvNote;
    private ImageView imgSave;
    private TextView mTvNoteNote;
    private TextView mTvClear;
    IELTSModel datasource;
    TrungstormsixHelper helper;
    ImageView imvPlay,like;
    private RelativeLayout rlNoteLbWrap;
    private long vocId;
    /**
     * Posts the 500 ms polling task that resets the play icon when speech ends; onResume treats a
     * non-null value as a sign the engine existed before.
     */
    Handler ttHandler;
    TextView sentencesLbl;

    private NativeAdsManager manager;
    private NativeAdScrollView nativeAdScrollView;


    /**
     * Factory that stores the entry id in the arguments bundle, which onCreate reads back under
     * the same "vocId" key.
     */
    public static VocFragment newInstance(long vocId) {
        VocFragment fragment = new VocFragment();
        Bundle args = new Bundle();
        args.putLong("vocId", vocId);
        fragment.setArguments(args);
        return fragment;
    }

    public void VocFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper supplies preferences, connectivity checks, sync calls and toasts used all
        // through this fragment.
        helper = new TrungstormsixHelper(getActivity());
        app = (MyApp) getActivity().getApplication();
        // The shared model from MyApp is preferred, and onDestroy does not close it. A model opened
        // here is marked new, so onDestroy closes it.
        datasource = app.getModel();
        if (datasource == null) {
                datasource = new IELTSModel(getContext());
                datasource.open();
                isNewdatasource = true;
        }
        // The DAO session comes from the application, so speaking tests are read and written
        // through one shared session.
        daoSession = ((MyApp) getActivity().getApplication()).getDaoSession();
        speakingTestDao = daoSession.getSpeakingTestDao();
        // With no arguments, vocId stays 0 and voc stays null.
        if (getArguments() != null) {
            vocId = getArguments().getLong("vocId");
            voc = datasource.getVocById(vocId);
        }
        // Loads every speaking test whose Vocabulary_id equals vocId; onCreateView turns them into
        // rows.
        tests = speakingTestDao.queryBuilder().where(SpeakingTestDao.Properties.Vocabulary_id.eq(vocId)).list();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (datasource == null) {
            datasource = new IELTSModel(getActivity());
            datasource.open();
            isNewdatasource = true;
        }

        rootView = inflater.inflate(R.layout.fragment_voc_detail, container, false);
        // Binding must come first, since _addRecordHistory and the star list use the bound views
        // right after.
        ButterKnife.bind(this, rootView);

        if (tests != null) {
            Log.v("test", "test size: " + tests.size());
            _addRecordHistory();
        }

        imgs = Arrays.asList(imgStart1, imgStart2, imgStart3, imgStart4, imgStart5);

        // Stars are stored per entry under "<id>_stars" with -1 as the default. Values of 0 or
        // less are raised by one, so an untested entry (-1) shows 0 stars and a stored 0 shows 1.
        int vocStars = helper.getIntPref(voc.getId()+"_stars", -1);
        if (vocStars <=0) {
            vocStars++;
        }
        setStars(vocStars);
        rootView.findViewById(R.id.learnByTyping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                learnVocByTyping();
            }
        });
        sentencesLbl = (TextView) rootView.findViewById(R.id.sentencesLbl);

        mTvNote = (TextView) rootView.findViewById(R.id.tvNote);
        mTvClear = (TextView) rootView.findViewById(R.id.tvClear);
        mTvNoteNote = (TextView) rootView.findViewById(R.id.noteNote);
        imgSave = (ImageView) rootView.findViewById(R.id.imgSave);
        mEdNote = (EditText) rootView.findViewById(R.id.edNote);
        rlNoteLbWrap = (RelativeLayout) rootView.findViewById(R.id.noteLbWrap);
        rlEditVoc = (RelativeLayout) rootView.findViewById(R.id.editVoc);
        // setVoc reads the views found just above, so those lookups must stay ahead of this call.
        setVoc();
        // The recorder helper gets the record view and a name built from the entry id, for example
        // id 42 gives "record42"; onDestroy releases it.
        audioHelper = new AudioHelper(getContext(), rootView.findViewById(R.id.record), "record"+voc.getId(), helper);

        // Asks the installed engine whether English voice data is present; onActivityResult then
        // starts text-to-speech or opens the installer. A device with no handler for this check
        // lands in the empty catch, and no engine is made here.
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
        } catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An engine shut down in onStop is made again when the screen returns.
        if (ttHandler != null && ttobj == null)
            initTextToSpeech();
    }

    /**
     * Fills every detail view from voc and wires its listeners, all inside one try, so an
     * exception stops the rest of the setup and is only logged. The second try then picks the
     * audio file name and link and prefetches the file.
     */
    private void setVoc() {
        // Collects the text views that get tap-to-translate spans; views showing the Pro prompt
        // are left out.
        final List<TextView> lstTextView = new ArrayList<TextView>(){};
        try {

            like = (ImageView) rootView.findViewById(R.id.like);
            if (voc.getLike()) {
                like.setImageResource(R.drawable.ic_action_favorite);
                // On opening a liked entry that is not yet synced, the like is pushed again when
                // online.
                if (!voc.getIsSync() && helper.isInternetConnected()) {
                    helper.syncLike(getActivity(), voc.getId(), 1, voc.getNote(), datasource);
                }
            } else {
                like.setImageResource(R.drawable.ic_like);
            }

            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isLike;
                    // The icon and the sync branch follow the boolean that updateLike returns;
                    // voc's own flag is flipped right after, either way.
                    isLike = datasource.updateLike(voc.getId(), !voc.getLike())?true:false;
                    voc.setLike(!voc.getLike());
                    if (isLike) {
                        like .setImageResource(R.drawable.ic_action_favorite);
                        // Liking clears the sync flag in the database and the object before the
                        // push with value 1; unliking pushes 0 and leaves the flag alone.
                        datasource.updateSync(voc.getId(), false);
                        voc.setIsSync(0);
                        if (!voc.getIsSync() && helper.isInternetConnected()) {

                                helper.syncLike(getActivity(), voc.getId(), 1, voc.getNote(), datasource);
                        }
                    } else {
                        like .setImageResource(R.drawable.ic_like);
                        if (helper.isInternetConnected()) {
                            helper.syncLike(getActivity(), voc.getId(), 0, voc.getNote(), datasource);
                        }
                    }

                }
            });

            TextView vocTextView = (TextView) rootView.findViewById(R.id.voc_en);
            vocTextView.setText(Html.fromHtml(CommonHelper.firstUpperCase(voc.getEn())));
             final TextView meanTextView = (TextView) rootView.findViewById(R.id.mean);

            // An entry marked Pro (getIs_pro() == 1) shows a buy prompt in place of the meaning
            // and hides learn-by-typing when the app is not the Pro version; tapping the prompt
            // calls MainActivity.goPro.
            if (voc.getIs_pro() ==  1 && !helper.isProVersion()) {
                meanTextView.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                meanTextView .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)getActivity()).goPro();
                    }
                });
                rootView.findViewById(R.id.learnByTyping).setVisibility(View.GONE);
            } else {
                meanTextView.setText(Html.fromHtml(CommonHelper.firstUpperCase(voc.getMean())));
                rootView.findViewById(R.id.learnByTyping).setVisibility(View.VISIBLE);
                lstTextView.add(meanTextView);
            }


            RelativeLayout RowView = (RelativeLayout) rootView.findViewById(R.id.row1);

            String type = "";
            // A pronunciation needs at least two characters to show. One with no slash is wrapped
            // in slashes, so "ab" becomes "/ab/"; one that has a slash is shown as it stands.
            if (voc.getPronunciation() != null && voc.getPronunciation().length() > 1) {

                if (voc.getPronunciation().indexOf("/") == -1) {

                    type = "<big><b> /" + voc.getPronunciation() + "/</b></big>";
                } else {
                    type = "<big><b>" + voc.getPronunciation() + "</b></big>";
                }

            }
            // The word type is appended in small print, so "ab" with type "n" shows as /ab/(n).
            if (voc.getType() !=null && voc.getType().length() > 0) {
                type +="<small>(" + voc.getType() + ")</small> ";
            }

            lstTextView.add(vocTextView);
            imvPlay  = (ImageView) RowView.findViewById(R.id.play);
            RowView.setVisibility(View.VISIBLE);
            // A player is made here so that playMp3 and the remote play branch always have one to
            // reset or resume.
            mediaPlayer = new MediaPlayer();
            if (!type.isEmpty())
                ((TextView)rootView.findViewById(R.id.type)).setText(Html.fromHtml(type));

            imvPlay.setImageResource(R.drawable.ic_audio_off);

            // An audio name that is null or at most three characters counts as having no file. The
            // local file is played if it exists, otherwise the word is spoken by text-to-speech.
            if ((voc.getAudio() == null) || (voc.getAudio().length() <=3)) {
                imvPlay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        imvPlay.setImageResource(R.drawable.ic_audio_on);
                        try {
                            if (audioPath != null && new File(audioPath).exists()) {

                                playMp3(audioPath);
                                return;
                            }
                        } catch (IllegalStateException e) {

                        }

                        speakText();
                    }
                });
            }
            else {
                // Entries with an audio name try the cached file first, then need a connection.
                // The first press streams the remote file; later presses resume the same player
                // only when it is not already playing.
                imvPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        imvPlay.setImageResource(R.drawable.ic_audio_on);
                        if (new File(audioPath).exists()) {
                            playMp3(audioPath);
                            return;
                        }

                        if (!helper.isInternetConnected()) {
                            helper.toast("please connect to internet to listen to this audio!");
                            return;
                        }

                        if (!isPlay) {


                            isPlay = true;
                            playMp3("http://api.vocab-audio.example/audio/ielts/" + voc.getAudio());
                            isPlaying = true;

                        } else {
                            if (helper.isInternetConnected() && !isPlaying) {
                                mediaPlayer.start();
                                isPlaying = true;
                            }
                        }
                    }
                });
            }


            // The entry id is narrowed to int for this query.
            ArrayList<Sentence> sentences = datasource.getAllSentenceByVoc((int) voc.getId());
            LinearLayout txtrung = (LinearLayout) rootView.findViewById(R.id.txtrung);
            int i = 0;
            txtrung.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);



            // Each sentence is inflated from the question layout and added at an increasing index,
            // so the rows keep the order the model returns.
            if (sentences.size() > 0) {
                sentencesLbl.setVisibility(View.VISIBLE);
                for (final Sentence s : sentences) {
                    View customeview = inflater.inflate(R.layout.question, txtrung, false);
                    Spanned question;

                        // Html.fromHtml ends a parsed paragraph with a blank line, which handleP
                        // removes before the text is shown.
                        question = Html.fromHtml(s.getSentence());

                    final TextView questionTextView = (TextView) customeview.findViewById(R.id.question);

                    if (voc.getIs_pro() ==  1 && !helper.isProVersion()) {
                        questionTextView.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                        questionTextView .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MainActivity)getActivity()).goPro();
                            }
                        });
                    } else {
                        questionTextView.setText(handleP(question));
                        lstTextView.add(questionTextView);
                    }
                    txtrung.addView(customeview, i++);

                    final TextView moreVocs = (TextView) customeview.findViewById(R.id.moreVocs);
                    ArrayList<Voc> moreVocList = datasource.getAllVocsBySentence(s.getId());
                    StringBuilder moreVocHtml = new StringBuilder();
                    RelativeLayout viewMoreVocs = (RelativeLayout) customeview.findViewById(R.id.viewSentenceVoc);

                    // The linked-words section appears only when more than one entry belongs to
                    // the sentence. The current entry is skipped, and each other entry becomes one
                    // bold word: meaning line.
                    if (moreVocList.size() > 1) {
                        for (Voc voc1 : moreVocList) {
                            if (voc1.getId() == voc.getId()) continue;
                            moreVocHtml.append("<b>" + CommonHelper.firstUpperCase(voc1.getEn()) + "</b>");
                            moreVocHtml.append(": ");
                            moreVocHtml.append(voc1.getMean());
                            moreVocHtml.append("<br>");
                        }

                        if (voc.getIs_pro() ==  1 && !helper.isProVersion()) {
                            moreVocs .setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                            moreVocs.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((MainActivity)getActivity()).goPro();
                                }
                            });
                        } else {
                            moreVocs.setText(Html.fromHtml(moreVocHtml.toString()));
                            lstTextView.add(moreVocs);
                        }
                            // Tapping the section header shows or hides the linked-word list; the
                            // toggle is set even when the list shows the Pro prompt.
                            viewMoreVocs.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (moreVocs.getVisibility() == View.GONE) {
                                        moreVocs.setVisibility(View.VISIBLE);
                                    } else {
                                        moreVocs.setVisibility(View.GONE);
                                    }
                                }
                            });


                    } else {
                        moreVocs.setVisibility(View.GONE);
                        viewMoreVocs.setVisibility(View.GONE);
                    }
                }
            }  else {
                // INVISIBLE rather than GONE keeps the label's space in the layout when there are
                // no sentences.
                sentencesLbl.setVisibility(View.INVISIBLE);
            }

            // Runs after every text view has been added, since views added later would get no
            // translate spans.
            initSpanClickDictionary(lstTextView);
            //set note
            mEdNote.setText(voc.getNote());
            // Puts the cursor after the last character of a non-empty note.
            if (voc.getNote() != null && voc.getNote().length() > 0)
                mEdNote.setSelection(voc.getNote().length());
            mTvNote.setText(voc.getNote());
            // note listener
            mEdNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    voc.setNote(mEdNote.getText().toString());
                    datasource.updateNote(voc.getId(), mEdNote.getText().toString());
                    // The local save above always runs; the remote note sync runs only when the
                    // api_token preference holds a non-empty value.
                    if (TrungstormsixHelper.getStringPref("api_token", "").equals(""))
                        return;
                    helper.syncNote(getActivity(), voc.getId(), voc.getNote(), datasource);
                }
            });

            rlNoteLbWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionEdit();
                }
            });
            mTvClear .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEdNote.getText().clear();

                }
            });

            // The edit option is shown only for entries whose state is 3; it opens addVocActivity
            // with the id as an int and sets MainActivity.is_add_new.
            if (voc.getState() == 3) {
                rlEditVoc.setVisibility(View.VISIBLE);
                rlEditVoc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent addVocIntent = new Intent(getActivity(), addVocActivity.class);

                        addVocIntent.putExtra("vocId", (int)voc.getId());
                        startActivity(addVocIntent);
                        MainActivity.is_add_new=true;
                    }
                });
            }

            // A native ad is requested only when ads are enabled and the activity's native counter
            // is a multiple of 3, for example 0, 3 or 6.
            int native_count = ((MainActivity)getActivity()).getNative();
            if (helper.isShowAd() && native_count % 3 ==0) {

                loadNativeAd();

            }
        }
        catch (NullPointerException e) {

            Log.e("nullpoint exception", e.toString());
        }
        catch (Exception e) {

            Log.e("exception", e.toString());
        }
        try {
            fileDir = TrungstormsixHelper.getFileDir(getActivity());
            // The audio name rule matches the play-button branch above. Without a usable name, the
            // file is <id>.mp3, fetched by the English word with spaces turned into '+', newlines
            // into '.' and other reserved or non-ASCII characters escaped.
            if ((voc.getAudio() == null) || (voc.getAudio().length() <= 3) || (voc.getAudio() == "")) {
                audioLink = "http://vocab-audio.example/get_audios.php?q="+Uri.encode(voc.getEn().replace(' ', '+').replace('\n', '.'), "+");
                audioPath = fileDir + "/" + voc.getId() + ".mp3";
            }
            else {
                audioPath = fileDir + "/" + voc.getAudio();
                audioLink = "http://api.vocab-audio.example/audio/ielts/" + voc.getAudio();
            }

            // Prefetches the audio into the cache without playing it, so a later press can play
            // the local file.
            downloadMp3(false);
        } catch (Exception e) {
            // If the folder or path cannot be worked out, both are cleared; the no-audio play
            // branch then falls back to text-to-speech.
            audioPath = null;
            fileDir = null;
        }
    }

    /**
     * Passes this fragment to CustomSpanWordUtils.init for each view, as the
     * TranslateWordListenner that receives tapped words.
     */
    private void initSpanClickDictionary(List<TextView> views) {

        for(TextView view: views) {
            CustomSpanWordUtils.init(view, this);
        }
    }

    /**
     * Opens LearnVocabularyActivity with this entry's id under "id" and clears
     * MainActivity.is_add_new.
     */
    public void learnVocByTyping() {

        Intent learnVocIntent = new Intent(getActivity(), LearnVocabularyActivity.class);
        learnVocIntent.putExtra("id", voc.getId());
        startActivity(learnVocIntent);
        MainActivity.is_add_new = false;
    }

    // Drops the trailing paragraph break that Html.fromHtml appends
    private CharSequence handleP(Spanned s) {
        int i = s.length();
        // For example "Hello\n\n" has length 7 and becomes "Hello"; text shorter than two
        // characters or without both trailing newlines comes back as it is.
        if (i >= 2 && s.charAt(i - 1) == '\n' && s.charAt(i - 2) == '\n') {
            return s.subSequence(0, i-2);
        }
        return s;
    }

    /**
     * Hides the keyboard only when some view in the activity has focus; any exception, such as
     * from a detached fragment, is ignored.
     */
    public void hideSoftKeyboard() {

            try {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception e) {

            }

    }

    /**
     * Focuses the given view before asking the input manager to show the keyboard for it; failures
     * are ignored.
     */
    public void showSoftKeyboard(View view){

            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                view.requestFocus();
                imm.showSoftInput(view, 0);
            } catch (Exception ex) {

            }

    }

    /**
     * Toggles the note between read and edit mode, using the edit box's focus as the current mode.
     * Leaving edit mode copies the saved note into the read-only text.
     */
    private void actionEdit() {
        if (mEdNote.isFocused()) {

            hideSoftKeyboard();

            mTvNote.setText(voc.getNote());
            mTvNote.setVisibility(View.VISIBLE);
            mEdNote.setVisibility(View.GONE);
            mTvNoteNote.setVisibility(View.GONE);
            mTvClear.setVisibility(View.GONE);
            imgSave.setImageResource(R.drawable.ic_writing);
        } else {
            mTvNote.setVisibility(View.GONE);
            mEdNote.setVisibility(View.VISIBLE);
                showSoftKeyboard(mEdNote);
            mTvNoteNote.setVisibility(View.VISIBLE);
            mTvClear.setVisibility(View.VISIBLE);
            mEdNote.requestFocus();
            imgSave.setImageResource(R.drawable.ic_action_done);
        }
    }

    /**
     * Downloads audioLink into audioPath with Ion when the device is online and the file is not
     * cached yet. A cached file is never fetched again unless playMp3 deletes it after a failure.
     * When willPlay is true, the completion callback plays the local path.
     */
    public void downloadMp3(final Boolean willPlay) {
        try {
            fileDir = TrungstormsixHelper.getFileDir(getActivity());
            // No file folder or no connection means nothing is fetched.
            if (fileDir == null || !helper.isInternetConnected()) return;
            if (!new File(audioPath).exists()) {

                    Ion.with(getActivity())
                            .load(audioLink)
                            .write(new File(audioPath))
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File file) {

                                    if (willPlay)
                                        playMp3(audioPath);
                                }
                            });
            }
        } catch (Exception e) {
            audioPath = null;
            fileDir = null;
        }
    }

    /**
     * Plays a local path or a remote URL with the shared player. When the cached file exists the
     * player is first paused, reset or created, so a new data source can be set on it.
     */
    public void playMp3(final String link) {

        try
        {


            if (audioPath != null && new File(audioPath).exists()) {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    mediaPlayer.reset();
                } else {

                    mediaPlayer = new MediaPlayer();
                }
            }

            // The completion listener resets the play icon and clears isPlaying, which lets the
            // remote play branch start again.
            mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        imvPlay.setImageResource(R.drawable.ic_audio_off);
                        isPlaying = false;
                    }catch (Exception e) {

                    }
                }
            });

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The link is the cached path or the remote URL the play listener passes in.
            mediaPlayer.setDataSource(link);

            // Preparation runs asynchronously; playback begins only in the prepared listener, not
            // here.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    mediaPlayer.start();
                }
            });


            // On a player error the player is released and the icon is reset; returning false lets
            // the player also report completion.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mediaPlayer.release();
                    imvPlay.setImageResource(R.drawable.ic_audio_off);
                    Log.e("play media", " play media error"+link);
                    return false;
                }
            });

        }

        catch (IllegalArgumentException e) {
            imvPlay.setImageResource(R.drawable.ic_audio_off);
            e.printStackTrace();
            Log.e("playmp3", " IllegalArgumentException "+e.toString());
        }

        catch (SecurityException e) {
            imvPlay.setImageResource(R.drawable.ic_audio_off);
            Log.e("playmp3", " SecurityException "+e.toString());
            e.printStackTrace();
        }

        catch (IllegalStateException e) {
            imvPlay.setImageResource(R.drawable.ic_audio_off);
            Log.e("playmp3", " IllegalStateException "+e.toString());
            // A state or IO failure deletes the cached file, so the next downloadMp3 call fetches
            // it again instead of reusing it.
            if (new File(audioPath).exists()) {
                new File(audioPath).delete();
            }
            e.printStackTrace();
        }

        catch (IOException e) {
            imvPlay.setImageResource(R.drawable.ic_audio_off);
            Log.e("playmp3", " IOException "+e.toString());
            if (new File(audioPath).exists()) {
                new File(audioPath).delete();
            }
            mediaPlayer.reset();
            e.printStackTrace();
        }
    }

    /**
     * Releases the media player and recorder, then closes the model only when this fragment opened
     * it; a shared model from MyApp stays open.
     */
    @Override
    public void onDestroy() {
        try {
            if (mediaPlayer!=null)
                mediaPlayer.release();

            Log.v("stop", "stop voc");
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (SecurityException e) {

            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (Exception e) {

        }
        if (audioHelper != null) {

            audioHelper.release();
        }
        super.onDestroy();

        if (isNewdatasource)
            datasource.close();
    }

    /**
     * Public entry point for speaking the word; it only delegates to textToSpeech.
     */
    public final void speakText() {

        textToSpeech();
    }


    /**
     * Does nothing without an entry. The first call only creates the engine and says nothing;
     * later calls speak the English word with QUEUE_FLUSH, cutting off any speech still queued.
     */
    public final void textToSpeech() {
        if (voc == null) {
            return;
        }
        try {
            if (ttobj == null)
                initTextToSpeech();
            else {
                ttobj.speak(voc.getEn(), TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates the engine for the English locale, set both right away and again once init finishes.
     * It then starts a task that every 500 ms resets the play icon when nothing is being spoken.
     */
    private void initTextToSpeech() {
        try {
            ttobj = new TextToSpeech(getContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status)  {

                            ttobj.setLanguage(Locale.ENGLISH);
                        }
                    });
            ttobj.setLanguage(Locale.ENGLISH);
            ttHandler = new Handler();

            ttHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ttobj.isSpeaking()) {
                        if (imvPlay!=null)
                            imvPlay.setImageResource(R.drawable.ic_audio_off);
                    }
                    // The task reposts itself with no end; only onStop removes it, through
                    // removeCallbacksAndMessages.
                    ttHandler.postDelayed(this, 500);
                }
            }, 500);
        } catch (Exception e) {

        }
    }

    /**
     * Stops and shuts down the engine and its polling task so neither runs while the fragment is
     * stopped; nulling ttobj lets onResume rebuild it.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (ttobj!=null) {
                ttobj.stop();
                ttobj.shutdown();
                ttobj = null;
                ttHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Callback from the TranslateWordListenner interface for a tapped word; it forwards to the
     * host, so this fragment must be hosted by MainActivity or the cast fails.
     */
    @Override
    public void translateWord(String word) {

        ((MainActivity) getActivity()).translateWord(word);
    }

    /**
     * Requests one native ad with all media cached; once loaded it is added to the nativeAd
     * container as a 300-high scroll view. Load errors and out-of-memory failures are ignored.
     */
    private void loadNativeAd() {
        manager = new NativeAdsManager(getActivity(), "YOUR_FB_PLACEMENT_ID", 1);

        manager.setListener(new NativeAdsManager.Listener()
        {
            @Override
            public void onAdsLoaded() {
                try {
                    nativeAdScrollView = new NativeAdScrollView(getActivity(), manager, NativeAdView.Type.HEIGHT_300);
                    LinearLayout nativeAdContainer = (LinearLayout) rootView.findViewById(R.id.nativeAd);
                    nativeAdContainer.addView(nativeAdScrollView);
                } catch(OutOfMemoryError e) {

                }
                 catch (Exception e1) {

                 }
            }

            @Override
            public void onAdError(AdError error) {
            }

        });
        manager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Rebuilds the saved-test rows from tests, with one item view per test.
     */
    private void _addRecordHistory() {
        lnOldRecord.removeAllViews();
        for(final SpeakingTest test: tests) {
            Log.v("test", test.getText());
            SpeakingTestItemView testItemView = new SpeakingTestItemView(getContext());
            testItemView.setVoc(test);
            testItemView.setListener(new SpeakingTestDeleteListener() {
                @Override
                public void callback(String status) {

                    // Deleting a test removes the row from the database, clears the session cache
                    // so later queries read fresh rows, drops it from the list and rebuilds every
                    // row.
                    speakingTestDao.delete(test);
                    daoSession.clear();
                    tests.remove(test);
                    _addRecordHistory();
                }
            });
            lnOldRecord.addView(testItemView);
        }
    }

    /**
     * Fills the first star images and empties the rest, with the count capped at 5. For example
     * star 3 turns off indices 3 and 4, then turns on 0, 1 and 2.
     */
    public void setStars(int star) {
        star = Math.min(star, 5);

        for(int i=star; i<5; i++) {
            imgs.get(i).setImageResource(R.drawable.ic_favorate_off);
        }

        for(int i=0; i<star; i++) {
            imgs.get(i).setImageResource(R.drawable.ic_favorate_on);
        }
    }

    /**
     * Each of the five stars and the mic starts a practice attempt. Recognition starts at once
     * when both record and storage permissions are granted; otherwise a dialog asks for them
     * first.
     */
    @OnClick({R.id.imgStart1, R.id.imgStart2, R.id.imgStart3, R.id.imgStart4, R.id.imgStart5, R.id.imgMic})
    public void clickSpeak(View v) {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        int permissionCheck2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck ==  PackageManager.PERMISSION_GRANTED &&
                permissionCheck2 == PackageManager.PERMISSION_GRANTED ) {
                checkSpeak();
        } else {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("Permissions request!")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("We need permissions to record and save your speaking voice.\nPlease accept!")
                    .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request result comes back to onRequestPermissionsResult, which
                            // starts recognition only if both permissions are then granted.
                            requestPermissions(new String[]{
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 1001);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            helper.toast("We need permissions to record and save your speaking voice!");
                            // Choosing Later still starts recognition, just without the saved
                            // recording.
                            checkSpeak();
                        }
                    })
                    .show();
        }
    }

    /**
     * The request code is not checked here; both permissions are read again and recognition starts
     * only when both are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) ==  PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ){

            checkSpeak();
        } else {
            helper.toast("We need permissions to record and save your speaking voice!");
        }
    }

    /**
     * Starts the platform speech recognizer with the entry word in the prompt; a device with no
     * recognizer gets a toast.
     */
    public void checkSpeak() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Try to say: "+voc.getEn() +"!");

        // Asks the recognizer to return the recorded audio in AMR format when either permission is
        // granted; onActivityResult reads that audio from the result's data URI.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) ==  PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
            intent.putExtra("android.speech.extra.GET_AUDIO", true);
        }
        try {
            startActivityForResult(intent, RESULT_SPEECH);

        } catch (ActivityNotFoundException tim) {

            helper.toast("Ops! Your device doesn't support Speech to Text");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The text-to-speech check passes, so the engine is made; otherwise the voice-data
            // installer is opened.
            if (requestCode == MY_DATA_CHECK_CODE) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    initTextToSpeech();
                } else {

                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            }
            switch (requestCode) {

                case RESULT_SPEECH:
                    if ((resultCode == getActivity().RESULT_OK) && (null != data)) {
                        // Scores at most four of the returned candidates against the English word
                        // with helper.compareString and keeps the highest. A tie with the best so
                        // far moves oText to the later candidate.
                        ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        String oText = "";
                        float score = 0.0f;
                        int c = 0;
                        for(String t: text) {
                            float newScore = helper.compareString(voc.getEn(), t);
                            score = Math.max(score, newScore);
                            if (score == newScore) {
                                oText = t;
                            }

                            // A perfect match ends the loop with a penalty of 10 per earlier
                            // candidate: a hit at positions 0 to 3 scores 100, 90, 80 or 70.
                            if (score == 100) {
                                score = score - (10*c);
                                break;
                            }

                            if(++c > 3 ) {
                                break;
                            }
                        }

                        // Stars are the score over 20 rounded half up: 100 gives 5, 90 gives 5
                        // (4.5), 87 gives 4, 70 gives 4 (3.5).
                        int stars = Math.round(score/20);
                        helper.setIntPref(voc.getId()+"_stars", stars);
                        // Reads the value back through the same raise-by-one rule as onCreateView,
                        // so a 0-star attempt shows one star.
                        int vocStars = helper.getIntPref(voc.getId()+"_stars", -1);
                        if (vocStars <=0) {
                            vocStars++;
                        }

                        setStars(vocStars);

                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) ==  PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                            Uri uri = data.getData();
                            ContentResolver resolver = getActivity().getContentResolver();

                            Date now = Calendar.getInstance().getTime();

                            // Recordings are named "<entry id>_<millis>_rec.mp3" and saved in the
                            // helper's file folder; an existing file of that name ends the handler
                            // with no new test row.
                            String fileName = voc.getId()+"_"+now.getTime()+"_rec.mp3";

                            InputStream in = null;
                            try {
                                in = resolver.openInputStream(uri);

                                File audioFile = new File(TrungstormsixHelper.getFileDir(getActivity())+"/"+fileName);
                                if (audioFile.exists()) return;

                                OutputStream out = new FileOutputStream(audioFile);
                                try {
                                    // Copies the returned audio stream into the file in 4 KiB
                                    // chunks.
                                    byte[] buffer = new byte[4*1024];
                                    int read;
                                    while ((read = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, read);
                                    }
                                    out.flush();

                                    // The test row keeps the file name, stars, best-matching
                                    // candidate, the full candidate list as its toString form and
                                    // the creation time.
                                    SpeakingTest test = new SpeakingTest();
                                    test.setFile_name(fileName);
                                    test.setStars(stars);
                                    test.setRead(oText);
                                    test.setText(text.toString());
                                    test.setVocabulary_id(voc.getId());
                                    test.setCreated(now);
                                    speakingTestDao.insert(test);
                                    // The new test goes to the front of the list, so the rebuilt
                                    // rows show the newest attempt first.
                                    tests.add(0, test);
                                    _addRecordHistory();

                                } catch (IOException e) {

                                    e.printStackTrace();
                                } finally {
                                    try {

                                        out.close();
                                    } catch (IOException e) {

                                        e.printStackTrace();
                                    }
                                }
                            } catch (FileNotFoundException e) {

                                e.printStackTrace();
                            } catch (NullPointerException e) {

                            } catch (Exception e) {

                                e.printStackTrace();
                            } finally {
                                try {
                                    if (in != null) in.close();
                                } catch (IOException e) {
                                }
                            }

                        }
                    }

                    break;
            }
        } catch (ActivityNotFoundException tim) {

        } catch(NullPointerException e) {



        } catch (Exception e) {

        }
    }
}
