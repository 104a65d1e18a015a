/*
 * Shows one vocabulary entry: its word, pronunciation and type, meaning, the user's note, and
 * example sentences with the other words linked to each sentence. The user can also like the
 * entry, edit the note, hear audio and share. onCreate picks the data source from the launch Uri:
 * an id or word query parameter goes straight to IELTSModel, and otherwise a CursorLoader queries
 * the Uri itself. Each source hands its cursor to setVoc, which fills the views from the first row
 * and rebinds every listener. setVoc also sets a local audio path and a remote link; downloadMp3
 * fetches the file in the background with Ion, and playMp3 plays the file or the link on the
 * shared mediaPlayer. Ads, billing and dictionary lookup through translateWord are wired in around
 * this flow.
 */
package com.welvotor.ielts.vocabulary;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.billingclient.api.SkuDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.welvotor.dictionarylibrary.CustomSpanWordUtils;
import com.welvotor.dictionarylibrary.DictionaryDialogGlobe;
import com.welvotor.dictionarylibrary.TranslateWordListenner;
import com.welvotor.ielts.vocabulary.billing.OcBilling;
import com.welvotor.ielts.vocabulary.billing.PurchaseOkListener;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.CommonHelper;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Sentence;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the loader callbacks for the Uri-based query and TranslateWordListenner so the
 * collected text views can hand a word to the dictionary dialog.
 */
public class VocDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, TranslateWordListenner {
	/**
	 * Opened in onCreate and closed in onDestroy; every read and write on this screen goes through
	 * it, so it must stay open while setVoc or the note watcher can run.
	 */
	IELTSModel IELTSModel = null;
	Cursor cVoc = null;
	/**
	 * The row read from the current cursor; it stays null when no row was found, which the like
	 * action checks before using it.
	 */
	Voc voc = null;
	private TrungstormsixHelper helper;
	TextView sentencesLbl;
	private ScrollView scroll;
	private TextView mTvWord;
	private TextView mTvMean;
	private TextView mTvNote;
	private TextView mTvClear;
	private TextView mTvNoteNote;
	private EditText mEdNote;
	private ImageView imgSave;
	private RelativeLayout rlNoteLbWrap;
	private Long click_ad = 0L;
	MyApp app;
	// Dictionary
	DictionaryDialogGlobe dicDialog;
	/**
	 * One player is shared by all playback. setVoc releases and replaces it for each new entry,
	 * the error listener replaces it after a failure, and onDestroy releases it.
	 */
	MediaPlayer mediaPlayer = null;
	private Toolbar toolbar;
	OcBilling ocBilling;

	/**
	 * The chained assignment starts both flags at false. isPlay stays true after the first stream,
	 * until playing fails, so later clicks only restart the existing player.
	 */
	Boolean isPlay, isPlaying = isPlay = false;
	/**
	 * Local file the audio is cached in; it becomes null when the file directory cannot be
	 * obtained.
	 */
	String audioPath;
	String fileDir = null;
	/**
	 * Remote source of the audio: a file under the audio host when the entry names one, otherwise
	 * a query built from the English word.
	 */
	String audioLink = null;
	ImageView play;
	private ActionBar ab;
	/**
	 * ab is used in onCreate's loader path, so this must run after setSupportActionBar.
	 */
	private void onConfigActionBar(){
		ab = getSupportActionBar();
    }

	/**
	 * Launch Uri, queried by the CursorLoader when no id parameter is given.
	 */
	private Uri mUri;
	/**
	 * Cursor from a direct IELTSModel lookup; onPurchasesOk redraws from it and onDestroy closes
	 * it. Loader cursors are never stored here.
	 */
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_detail);
        app = (MyApp) getApplication();
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		onConfigActionBar();
		// The dictionary dialog must exist before any span can call translateWord.
		_initCustomeDialog();
		Intent param = getIntent();

		IELTSModel = new IELTSModel(this);
		IELTSModel.open();
		mTvWord = (TextView) findViewById(R.id.tv_word);
		mTvMean = (TextView) findViewById(R.id.tv_mean);
		sentencesLbl = (TextView) findViewById(R.id.sentencesLbl);
		mTvNote = (TextView) findViewById(R.id.tvNote);
		mTvClear = (TextView) findViewById(R.id.tvClear);
		mTvNoteNote = (TextView) findViewById(R.id.noteNote);
		imgSave = (ImageView) findViewById(R.id.imgSave);
		mEdNote = (EditText) findViewById(R.id.edNote);
		scroll = (ScrollView) findViewById(R.id.scr_word_content);
		rlNoteLbWrap = (RelativeLayout) findViewById(R.id.noteLbWrap);
		
		helper = new TrungstormsixHelper(this);
		// getData() must be non-null here; both parameters are optional.
		String word = param.getData().getQueryParameter("word");
		String id = param.getData().getQueryParameter("id");

		if (word != null && word.length() > 0) {
			cursor = IELTSModel.getCWordByWord(word);
			setVoc(cursor);
		}
		// When both parameters are present, the id lookup runs second and its row is the one that
		// stays shown. Without an id, the loader starts even if a word lookup already ran, and its
		// cursor redraws the screen when it arrives.
		if (id != null && id.length() > 0) {
			cursor = IELTSModel.getCWord(id);
			setVoc(cursor);
		} else {
			mUri = param.getData();
			Log.v("mui", mUri.toString());
			getSupportLoaderManager().initLoader(0, null, this);
			// The up arrow is enabled only on the loader path.
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
		if(helper.isShowAd()){
			app._loadBanner(this, helper);
            app.loadAdmobInterstitialAd();
            if (helper.isShowPopup()) {
                // Two rolls in 0..99 gate the interstitial. With an adrate of 30, values 0 to 30
                // pass the first roll (31 in 100), and the second roll must also be below
                // AppConfig.faceBookAdRate. On success, PREF_SHOWAD is set to 20 seconds after
                // now.
                int adrate = helper.getIntPref("adrate", AppConfig.adratePercental);

                Random rand = new Random();
                int adratePercental = rand.nextInt(100);
                int faceBookAdRate = rand.nextInt(100);
                if (adratePercental <= adrate && faceBookAdRate < AppConfig.faceBookAdRate) {
                    app.showAdmobInterstitialAd(this, helper);
                    helper.setLongPref(AppConfig.PREF_SHOWAD, System.currentTimeMillis() + 20000L);
                }
            }
			if(helper.isShowAd()){
				showNativeAd();
			}
		}
		
		
		// Of the billing callbacks, only onPurchasesOk does any work. It redraws from the stored
		// cursor so that the Pro checks in setVoc run again. On the loader path that field is
		// null, and setVoc takes its not-found branch.
		ocBilling = new OcBilling(helper, this);
		ocBilling.setOnPurchaseOkListener(new PurchaseOkListener() {			
			@Override
			public void onSetupFinishSetPrice(String formattedPrice) {
			}
			
			@Override
			public void onSetupFinish(List<SkuDetails> skuDetails) {};
			
			@Override
			public void onPurchasesFalse() {				
			}
			
			@Override
			public void onPurchasesOk() {
				
				setVoc(cursor);
			};
		});
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries the launch Uri with no projection, selection or sort, so the provider decides
		// the column order; setVoc reads the word at index 1 and the meaning at index 2.
		CursorLoader loader = new CursorLoader(getBaseContext(), mUri, null,
				null, null, null);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each cursor the loader delivers redraws the whole screen.
		setVoc(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pro builds drop the upgrade entry.
        getMenuInflater().inflate(R.menu.global, menu);
        if (AppConfig.IS_PRO){
            menu.removeItem(R.id.gopro);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        MenuItem menuitem = menu.findItem(R.id.action_like);
        // voc may still be null here if the loader has not delivered yet; updateLikeImage then
        // shows the unliked icon.
        updateLikeImage(menuitem);

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Flips the favourite flag in memory and in the database, then redraws the icon, which may
		// also start a sync.
		case R.id.action_like: {
			if (voc == null) {
				return true;
			}
			voc.setLike(!voc.getLike());
			Log.v("like", " like " + voc.getLike());
			IELTSModel.updateLike(voc.getId(),
					voc.getLike());
			if (voc.getLike()) { 
				helper.toast("Word is added to your favorites.");
			} else {
				helper.toast("Word is removed from your favorites.");
			}
			updateLikeImage(item);
			return true;
		}
		// The SearchView action view handles search itself, so the click is only consumed.
		case R.id.search:
			return true;
		case R.id.share: {
			// Shares fixed promotional text through the system chooser, not the current word.
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");			
			String shareBody = "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.welvotor.ielts.vocabulary";
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share this app"));
			break;
		}

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A liked entry that is not yet marked synced is sent with flag 1 and its note while online.
	 * This runs on every icon update, including menu creation, so the call repeats until the entry
	 * is marked synced.
	 */
	void updateLikeImage(MenuItem item) {
		if (voc != null && voc.getLike()) {
			item.setIcon(R.drawable.ic_liked);
			if (!voc.getIsSync() && helper.isInternetConnected()) {
				TrungstormsixHelper.syncLike(this, voc.getId(), 1,voc.getNote(),IELTSModel);

            }


		} else {
			item.setIcon(R.drawable.ic_like);
		}
	}

	/**
	 * Every call to setVoc rebuilds the screen, so it can run again for reloads or after a
	 * purchase. A null or empty cursor only shows "Word not found!". Views whose text supports
	 * dictionary lookup are gathered in listView and registered at the end. Pro-only entries
	 * replace the meaning, sentences and related words with a buy prompt when the Pro version is
	 * absent.
	 */
	private void setVoc(Cursor cursor) {
		cVoc = cursor;
		if (cursor != null && cursor.moveToFirst()) {		
			voc = IELTSModel.cursorToVoc(cursor);
			play = (ImageView) findViewById(R.id.playAudio);
			play.setImageDrawable(helper.createIcon(
					GoogleMaterial.Icon.gmd_volume_up, 25,
					getResources().getColor(R.color.primary_light)));
			// The previous player is released before a new one is made; isPlay and isPlaying keep
			// their values across this.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			List<TextView> listView = new ArrayList<TextView>() {
			};
			String pronun = "";
			// Pronunciations of one character or less are skipped. Slashes are added only when
			// none are present: "ab" becomes " /ab/", while "/ab/" is kept. A type such as "n"
			// then adds "(n)", so pronun is empty only when both pieces are missing.
			if (voc.getPronunciation() != null
					&& voc.getPronunciation().length() > 1) {
				if (voc.getPronunciation().indexOf("/") == -1) {
					pronun = "<big><b> /" + voc.getPronunciation() + "/</b></big>";
				} else {
					pronun = "<big><b>" + voc.getPronunciation() + "</b></big>";
				}
			}
			if (voc.getType() != null && voc.getType().length() > 0) {
				pronun += "<small>(" + voc.getType() + ")</small> ";
			}
			// If getFileDir throws, audioPath and fileDir become null.
			try {
				fileDir = TrungstormsixHelper.getFileDir(this);
				// An entry naming an audio file caches it under that name. Otherwise the file is
				// named by the entry id, and the link queries the English word with spaces turned
				// into "+" and newlines into "." ("+" is left unencoded). For example, "take off"
				// gives q=take+off.
				if (voc.getAudio() != null && !voc.getAudio().equals("")) {
					audioPath = fileDir + "/" + voc.getAudio();
					audioLink = "http://api.vocabaudio.example/audio/ielts/"+voc.getAudio();
				} else {
					audioLink = "http://vocabaudio.example/get_audios.php?q=" + Uri.encode(voc.getEn().replace(' ', '+').replace('\n', '.'), "+");
					audioPath = fileDir + "/" + voc.getId() + ".mp3";
				}
				// Prefetches without playing, so a later tap can use the local file.
				downloadMp3(false);
			} catch (Exception e) {
				audioPath = null;
				fileDir = null;
			}
			// With pronunciation or type text, a play handler is set only for entries that name an
			// audio file. It plays the cached file if present and otherwise streams audioLink.
			if (!pronun.isEmpty()) {
				((TextView) findViewById(R.id.type))
						.setText(Html.fromHtml(pronun));
				if(voc.getAudio()!=null){
					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							play.setPressed(true);
							if (new File(audioPath).exists()) {
								playMp3(audioPath);
								return;
							}
							if (helper.isInternetConnected() == false) {
								helper.toast("please connect to internet to listen to this audio!");
								play.setPressed(false);
								return;
							}
							// The first tap streams the link. Later taps restart the existing
							// player only when it is not already playing. isPlay stays true until
							// the error listener clears it.
							if (!isPlay) {
								isPlay = true;
								playMp3(audioLink);
								isPlaying = true;
							} else {
								if (helper.isInternetConnected()) {
									if (!isPlaying) {
										mediaPlayer.start();
										isPlaying = true;
									}
								}
							}
	
						}
					});
				}
				
			} else {
				// With no pronunciation or type text, a tap plays the cached file or else
				// downloads by word and plays on completion.
				play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						play.setPressed(true);
						if (audioPath != null
								&& new File(audioPath).exists()) {
							playMp3(audioPath);
							return;
						}
						speakText(voc.getEn());
					}
				});
			}
			// Column 1 holds the headword.
			mTvWord.setText(cursor.getString(1));
			listView.add(mTvWord);
			// Looks up the first column carrying the name of column 2. This is column 2 itself
			// unless an earlier column shares that name.
			int meanColunm = cursor.getColumnIndex(cursor.getColumnName(2));

			String mean = cursor.getString(meanColunm);
			// Tabs become spaces, and breaks go between adjacent lists and list items so they
			// render on separate lines. A null meaning throws here, and the catch swallows it.
			try {
				mean = mean.replaceAll("\t", " ");
				mean = mean.replaceAll("</ul><ul", "</ul><br><ul");
				mean = mean.replaceAll("</li><li>", "</li><br><li>");
			} catch (Exception e) {
			}
			// Pro-only entry without Pro: a buy prompt replaces the meaning and is left out of
			// dictionary lookup.
			if (voc.getIs_pro() == 1 && !helper.isProVersion()) {
				mTvMean.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
				mTvMean.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						helper.gotoApp("com.welvotor.ieltsvocabulariespro");				
					}
				});
			} else {
				mTvMean.setText(Html.fromHtml(mean));
				listView.add(mTvMean);
			}

			// Places the cursor after an existing note so typing appends to it.
			mEdNote.setText(voc.getNote());
			if (voc.getNote() != null && voc.getNote().length() > 0) {
				mEdNote.setSelection(voc.getNote().length());
			}
			mTvNote.setText(voc.getNote());
			listView.add(mTvNote);
            // Each text change writes the note to the database and, when an api_token is stored,
            // syncs it. setVoc adds a new watcher on each call without removing older ones. On
            // later calls the older watchers also see the setText above and every edit.
            mEdNote.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    voc.setNote(mEdNote.getText().toString());
                    IELTSModel.updateNote(voc.getId(), mEdNote
                            .getText().toString());
                    if(!helper.getStringPref("api_token", "").equals("")) {
                        helper.syncNote(VocDetailActivity.this, voc.getId(), voc.getNote(),IELTSModel);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
			// Tapping the note header switches between view and edit mode.
			rlNoteLbWrap.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					actionEdit();
				}
			});
			// The sentence container is emptied first so a redraw does not duplicate rows. Each
			// row is inserted at its running index soThuTu, which keeps the database order.
			try {
				ArrayList<Sentence> sentenceList = IELTSModel
						.getAllSentenceByVoc((int) voc.getId());
				LinearLayout l = (LinearLayout) findViewById(R.id.txtrung);
                l.removeAllViews();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// INVISIBLE hides the label but keeps its space in the layout.
				if (sentenceList.size() > 0) {
					sentencesLbl.setVisibility(View.VISIBLE);
				} else {
					sentencesLbl.setVisibility(View.INVISIBLE);
				}
				int soThuTu = 0;
				for (final Sentence sentence : sentenceList) {
					View questionView = inflater.inflate(R.layout.question,
							l, false);

					// Html.fromHtml can leave trailing newlines, which handleP trims.
					Spanned spSentence = Html.fromHtml(sentence.getSentence());

					TextView questionTextView = (TextView) questionView
							.findViewById(R.id.question);
					if (voc.getIs_pro() == 1 && !helper.isProVersion()) {
						questionTextView.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
						questionTextView.setOnClickListener( new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								helper.gotoApp("com.welvotor.ieltsvocabulariespro");				
							}
						});
					} else {
						questionTextView
								.setText(handleP(spSentence));
						listView.add(questionTextView);
					}
					l.addView(questionView, soThuTu);
					final TextView tv = (TextView) questionView
							.findViewById(R.id.moreVocs);
					// Words linked to this sentence. The related-words section appears only when
					// more than one word is linked, and the shown entry is skipped by id.
					ArrayList<Voc> vocs = IELTSModel
							.getAllVocsBySentence(sentence.getId());
					StringBuilder moreVocs = new StringBuilder();

					RelativeLayout moreVocsLyo = (RelativeLayout) questionView
							.findViewById(R.id.viewSentenceVoc);
					if (vocs.size() > 1) {
						// The loop variable shadows the field, so this.voc is needed to compare
						// against the shown entry.
						for (Voc voc : vocs) {

							if (voc.getId() == this.voc.getId()) {
								continue;
							}
							moreVocs.append("<b>" + CommonHelper.firstUpperCase(voc.getEn()) + "</b>");
							moreVocs.append(": ");
							moreVocs.append(voc.getMean());
							moreVocs.append("<br>");
						}
						if (voc.getIs_pro() == 1 && !helper.isProVersion()) {
							tv.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
							tv.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View view) {
									helper.gotoApp("com.welvotor.ieltsvocabulariespro");
								}
							});
						} else {
							tv.setText(Html.fromHtml(moreVocs.toString()));
						}
						// Tapping the header toggles the related-words text, and opening it may
						// show an interstitial. With a stored adrate of 6 the bound is 10: a roll
						// of 0 or 1 shows the AdMob ad (2 in 10), and 3 shows the FAN ad (1 in
						// 10). Math.max keeps the bound at least 1 as nextInt requires, so a
						// stored rate of -3 or lower always rolls 0.
						moreVocsLyo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tv.getVisibility() == View.GONE) {
                                    tv.setVisibility(View.VISIBLE);
                                    if (helper.isShowPopup()) {
                                        int adrate = helper.getIntPref("adrate") + 4;
                                        Random rand = new Random();
                                        int random = rand.nextInt(Math.max(adrate, 1));
                                        if (random <= 1) {
                                            try {
                                                app.showAdmobInterstitialAd(VocDetailActivity.this, helper);
                                            } catch (Exception e) {

                                            }
                                        } else if (random == 3) {
                                            app.showFANInterstitialAd();
                                        }
                                    }
                                } else {
                                    tv.setVisibility(View.GONE);
                                }
                            }
                        });
					} else {
						// No other linked words, so the toggle header and text are both hidden.
						tv.setVisibility(View.GONE);
						moreVocsLyo.setVisibility(View.GONE);
					}
					soThuTu++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing goes through the text watcher, so an empty note is stored and synced.
			mTvClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					mEdNote.getText().clear();

				}
			});
			// The title uses the English word with tabs shown as spaces.
			setTitle(voc.getEn().replaceAll("\t", " "));
			// Keeps the keyboard closed when the screen opens, even though the note field holds
			// text.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Registered last, so it covers the word, the meaning when not gated, the note and the
			// sentence views collected above.
			initSpanClickDictionary(listView);
		} else {
			((ScrollView) findViewById(R.id.scr_word_content))
					.setVisibility(View.VISIBLE);
			mTvWord.setText("Word not found!");
		}
	}
	// Drops the trailing line breaks that Html.fromHtml appends after a paragraph
	private  CharSequence  handleP(Spanned spSentence) {
		CharSequence text = spSentence;
		int charlenght = spSentence.length();
		// Removes at most two trailing newlines: "Hi\n\n" (length 4) becomes "Hi", "Hi\n" becomes
		// "Hi", and text without a final newline is returned unchanged.
		if (charlenght >= 1 && spSentence.charAt(charlenght - 1) == '\n') {
			charlenght = charlenght >= 2 && spSentence.charAt(charlenght - 2) == '\n'?charlenght-2:charlenght-1;
			text = spSentence.subSequence(0, charlenght);
		}
		return text;
	}

	/**
	 * Uses the note field's focus as the current mode. Leaving edit mode hides the keyboard and
	 * copies the saved note into the read-only view. Entering it shows the field, the clear button
	 * and the keyboard, then scrolls to the bottom after 400 ms, posted to the scroll view's own
	 * queue.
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
			imgSave.setImageResource(R.drawable.ic_action_done);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll.post(new Runnable() {
						public void run() {
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}, 400);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Does nothing when no view has focus, since the window token comes from the focused view.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		// Focus is requested first because showSoftInput acts on the focused input view.
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}

	/**
	 * The player is reset only when the cached file exists. Then the source is set and
	 * prepareAsync is called, and the prepared listener starts playback. Listeners registered
	 * after prepareAsync still fire, because the callbacks arrive later on the main thread.
	 * Calling setDataSource when a source is already set throws IllegalStateException, which the
	 * catch below handles.
	 */
	public void playMp3(final String _link) {
		if (audioPath != null && new File(audioPath).exists()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// Clearing isPlaying lets the next tap in the streaming handler restart
						// the player.
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlaying = false;
                                play.setSelected(false);

							} catch (Exception e) {
							}
						}
					});
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(_link);
			mediaPlayer.prepareAsync();

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// The player is released here and a new one takes its place, so the
							// next tap streams or plays the file again. Returning false also calls
							// the completion listener, which clears isPlaying.
							mediaPlayer.release();
							mediaPlayer = new MediaPlayer();
							isPlay = false;
                            play.setSelected(false);
							Log.e("play media", " play media error" + _link);

							return false;
						}
					});


		} catch (IllegalArgumentException e) {
            play.setSelected(false);

			e.printStackTrace();
			Log.e("playmp3", " IllegalArgumentException "
                    + e.toString());
		} catch (SecurityException e) {
            play.setSelected(false);

			Log.e("playmp3", " SecurityException " + e.toString());
			e.printStackTrace();
		} catch (IllegalStateException e) {

			// The audio-off icon is shown, the cached file is deleted and the player is reset to
			// idle so a later call can set a source again.
			play.setImageResource(R.drawable.ic_audio_off);
            play.setSelected(false);

			if(new File(audioPath).exists()){
				new File(audioPath).delete();
			}
			mediaPlayer.reset();
			e.printStackTrace();
		} catch (IOException e) {
            // A failing file is deleted, so the next download fetches it again.
            play.setSelected(false);

			Log.e("playmp3", " IOException " + e.toString());
			if(new File(audioPath).exists()){
				new File(audioPath).delete();
			}
			mediaPlayer.reset();
			e.printStackTrace();
		}
	}

	
	/**
	 * Downloads only when a file directory exists, the device is online and the file is not
	 * already cached. With willPlay, playback of the file starts when the request completes,
	 * whether or not it succeeded, and playMp3 handles any failure. A null audioPath throws in the
	 * File constructor, and the catch then nulls audioPath and fileDir.
	 */
	public void downloadMp3(final Boolean willPlay){
		try {
			fileDir = TrungstormsixHelper.getFileDir(this);
			if(fileDir!=null && helper.isInternetConnected()){
				if(new File(audioPath).exists())return;
				Ion.with(this)
				.load(audioLink)
				.write(new File(audioPath))
				.setCallback(new FutureCallback<File>() {
					public void onCompleted(Exception e, File file) {
						if(willPlay){
							playMp3(audioPath);
						}
				    }
				});
			}
		} catch (Exception e) {
			audioPath = null;
			fileDir = null;
		}
		 
	}
	
	/**
	 * Offline, this shows a message and the audio-off icon instead of playing. Otherwise it
	 * rebuilds the word query link from voc, downloads to audioPath and plays on completion.
	 */
	public final void speakText(String parameter) {
		if (helper.isInternetConnected() == false) {
			helper.toast("please connect to internet to listen to this audio!");
			play.setImageResource(R.drawable.ic_audio_off);
			return;
		}
		
		audioLink = "http://vocabaudio.example/get_audios.php?q=" + Uri.encode(voc.getEn().replace(' ', '+')
					.replace('\n', '.'), "+");
		downloadMp3(true);
		return;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the player, closes the direct-lookup cursor and then the database; the loader
	 * closes its own cursors.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (cursor != null) {
			cursor.close();
		}
		IELTSModel.close();
		super.onDestroy();
	}
	/** Facebook **/
	public void shareFace(View view) {
		// Shares the word through the Facebook share dialog. The title is the word plus its
		// pronunciation between slashes. The description is the meaning as plain text cut to 120
		// characters with "... " added, so a 200-character meaning keeps its first 120. Nothing is
		// shown when the dialog cannot display link content.
		FacebookSdk.sdkInitialize(this);
		final CallbackManager callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(
			    callbackManager,
			    new FacebookCallback<Sharer.Result>() {
			        @Override
			        public void onSuccess(Sharer.Result result) {
			        	helper.toast("This word is shared. :)");
			        }

			        @Override
			        public void onCancel() {
			           
			        }

			        @Override
			        public void onError(FacebookException error) {
			        }
			    });

		if (ShareDialog.canShow(ShareLinkContent.class)) {
			String descritption = Html.fromHtml(voc.getMean()).toString();
			if(descritption.length()>120){
				descritption = descritption.substring(0, 120).toString()+"... ";
			}

			descritption  = descritption +" -- IELTS Vocabulary (ILVOC)  ";
			String title = voc.getEn();
			if(voc.getPronunciation()!=null){
				title = title + "/"+voc.getPronunciation()+"/";
			}
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentTitle(title)
		            .setContentDescription(descritption)
		            .setImageUrl(Uri.parse("https://images.example/app_icon_w300.png"))
		            .setContentUrl(Uri.parse("https://share.example/app"))
		            .build();

		    shareDialog.show(linkContent);
		}
	}	
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Lets each collected view pass words to translateWord.
	 */
	private void initSpanClickDictionary(List<TextView> listTv) {
        for (TextView textView : listTv) {
            CustomSpanWordUtils.init(textView, this);
        }
	}
    private void _initCustomeDialog() {
        dicDialog = new DictionaryDialogGlobe(this);
    }

    /**
     * Called with a word from a collected view; opens the dictionary dialog and requests a FAN
     * interstitial each time.
     */
    @Override
    public void translateWord(String word) {
        dicDialog.translate(word);
        app.showFANInterstitialAd();
    }

    /**
     * Kept as fields so the load listener can reach the manager and the view it builds.
     */
    private NativeAdScrollView nativeAdScrollView;
    private NativeAdsManager manager;

    /**
     * Requests up to five native ads and, once they load, adds a scroll view of height-300 ads to
     * the nativeAd container. Any exception or out-of-memory error while building the view is
     * swallowed, leaving the container empty; load errors are ignored.
     */
    private void showNativeAd() {
        manager = new NativeAdsManager(this, "YOUR_PLACEMENT_ID", 5);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                try {
                    nativeAdScrollView = new NativeAdScrollView(VocDetailActivity.this, manager, NativeAdView.Type.HEIGHT_300);

                    // Add the Native Ad Scroll View to your layout
                    LinearLayout nativeAdContainer = VocDetailActivity.this.findViewById(R.id.nativeAd);
                    nativeAdContainer.addView(nativeAdScrollView);
                } catch (OutOfMemoryError | Exception e) {
                }
            }
            @Override
            public void onAdError(AdError adError) {

            }
        });

        // Initiate a request to load an ad.
        manager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }


}
