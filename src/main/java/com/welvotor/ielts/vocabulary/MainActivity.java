/*
 * Runs the main screen of a vocabulary app: a navigation drawer lists a Favorites entry followed
 * by one entry per word category, and choosing an entry swaps a VocsListFragment into the content
 * frame. The drawer position is kept in the "cat_pos" preference, and the derived category id in
 * cat_id, which the sync, test, add-word and back-navigation handlers all read. Categories and
 * favorites are refreshed from a web service by syncVocs and syncFavVocs, which write into the
 * local database and then rebuild the drawer and redisplay the list. The activity also drives
 * interstitial and banner ads, a dictionary dialog, word audio playback and in-app purchase state.
 */
package com.welvotor.ielts.vocabulary;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.SkuDetails;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.dictionarylibrary.DictionaryDialogGlobe;
import com.welvotor.ielts.vocabulary.adapter.NavDrawerListAdapter;
import com.welvotor.ielts.vocabulary.billing.OcBilling;
import com.welvotor.ielts.vocabulary.billing.PurchaseOkListener;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.NavDrawerItem;
import com.welvotor.ielts.vocabulary.model.TypeData;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private NavDrawerListAdapter adapter;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private TypedArray navMenuIcons;
	private ActionBarDrawerToggle mDrawerToggle;
	private LinearLayout adLayout;
	private Long cat_id;
	private ActionBar ab;
	private Toolbar toolbar;
	/**
	 * Static database model shared across the app: onCreate reuses the one held by MyApp or
	 * creates, opens and stores a new one, and the drawer, sync and resume code read it.
	 */
	public static IELTSModel datasource;
	public Boolean is_last = true;
	/**
	 * Guard for syncVocs and syncFavVocs: set before a request starts and cleared in its callback,
	 * so a second sync while one is running returns at once.
	 */
	public Boolean is_sync = false;
	TrungstormsixHelper helper;
	/**
	 * Set only when a real category (drawer position 1 or more) is displayed; stays null while
	 * only Favorites has been shown, which makes startTest do nothing.
	 */
	private TypeData current_cat = null;
	DictionaryDialogGlobe dicDialog;
	MyApp app;
	ArrayList<TypeData> types;
	MenuItem searchMenuItem;
	SearchView searchView;
	MenuItem proMenu;
	/**
	 * Static flag set by addNew and consumed once by onPostResume, so the category count is
	 * refreshed after returning from the add-word screen.
	 */
	static boolean is_add_new = false;
	OcBilling ocBilling;
	private void onConfigActionBar() {
		ab = getSupportActionBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helper = new TrungstormsixHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (MyApp) getApplication();
		app.InitFANInterstitialAd(helper);
		app.loadAdmobInterstitialAd();
		app._reloadFaceBanner();
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		adLayout = (LinearLayout) findViewById(R.id.adView);
		setSupportActionBar(toolbar);
		onConfigActionBar();
		// Any failure while opening the database is swallowed here, leaving datasource as it was.
		try {
			datasource = app.getModel();
			if (datasource == null) {
				datasource = new IELTSModel(this);
				datasource.createDatabase();
				datasource.open();
				app.setModel(datasource);
			}
		} catch (Exception ex) {
		}

		mTitle = mDrawerTitle = getTitle();
		@SuppressWarnings("unused")
		String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		_setNavMenu();
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		// The toggle ties the toolbar's home button to the drawer; both open and close
		// descriptions use the app name string.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, // nav
																									// drawer
																									// open
																									// - description
				R.string.app_name // nav drawer close - description
		) {
			public void onDrawerClosed(View view) {
				ab.setTitle(mTitle);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				// Favorites sits at index 0 and its count is the number of liked words, recomputed
				// on every open so likes made elsewhere show up.
				navDrawerItems
						.set(0, new NavDrawerItem("Favorite Vocabularies", R.drawable.ic_action_favorite, false, datasource.getCountLikeVocs()));
				adapter.notifyDataSetChanged();
				// The current title is saved so onDrawerClosed can restore it, while the drawer
				// itself shows the app title.
				mTitle = ab.getTitle();
				ab.setTitle(mDrawerTitle);
				invalidateOptionsMenu();
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}

		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// With no saved position, the default of -1 becomes 1, the first category, because
		// position 0 is Favorites.
		int last_cat_pos = helper.getIntPref("cat_pos", -1);
		if (last_cat_pos == -1) {
			last_cat_pos = 1;
		}
		// On a recreate with saved state the fragment manager restores the content, so a new
		// fragment is only placed on a fresh start.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			displayView(last_cat_pos);
		}
		mDrawerLayout.openDrawer(mDrawerList);

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		try {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
		}
		_initAdmob();
		_initCustomeDialog();
		// randomAd is 0..99 and passes when it is at most the "adrate" preference; for example a
		// rate of 30 lets 31 of 100 values through. When "key_startapp" is "appnext" only values
		// below rate/3 show an interstitial (0..9 for 30), and a second roll below faceBookAdRate
		// picks showFANInterstitialAd, otherwise showAdmobInterstitialAd.
		if (helper.isShowAd()) {
			Random adPropa = new Random();
			int randomAd = adPropa.nextInt(100);
			int adLimitPer = helper.getIntPref("adrate", AppConfig.adratePercental);
			if (helper.isShowPopup()) {
				if (randomAd <= adLimitPer) {
					String type_ad = helper.getprefString("key_startapp");
					if (!type_ad.equals("appnext") || randomAd < (adLimitPer / 3)) {
						if (adPropa.nextInt(100) < AppConfig.faceBookAdRate) {
							app.showFANInterstitialAd();

						} else {
							app.showAdmobInterstitialAd(this, helper);
						}
					}
					// Whenever the roll passes, even if no interstitial was chosen, the
					// PREF_SHOWAD time is pushed 35 seconds ahead and splash_showed is counted.
					helper.setLongPref(AppConfig.PREF_SHOWAD, (System.currentTimeMillis() + 35000));
					AppConfig.splash_showed++;
				}
			}
		}
		Intent intent = getIntent();

		// Opened from a notification: the saved category list is shown, the word position is
		// stored under "voc_pos" plus the category id (default 19), and a VocViewPagerFragment for
		// that category then replaces the list.
		if (intent.getBooleanExtra("notification", false)) {
			int position = intent.getIntExtra("position", 0);
			cat_id = intent.getLongExtra("cat_id", 19);
			displayView(helper.getIntPref("cat_pos"));
			helper.setIntPref("voc_pos" + cat_id, position);
			VocViewPagerFragment vocViewPagerFragment = VocViewPagerFragment.newInstance(cat_id);
			if (vocViewPagerFragment != null) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.frame_container, vocViewPagerFragment).commit();
			}

		}
		ocBilling = new OcBilling(helper,this);
		// Purchase results only change the UI once onCreateOptionsMenu has set proMenu; a
		// successful purchase hides the pro item and the ad banner, then runs onBackPressed.
		ocBilling.setOnPurchaseOkListener(new PurchaseOkListener() {
			@Override
			public void onSetupFinish(List<SkuDetails> list) {

			}

			@Override
			public void onSetupFinishSetPrice(String price) {

			}

			@Override
			public void onPurchasesOk() {
				if (proMenu !=null){
					proMenu.setVisible(false);
					adLayout.setVisibility(View.GONE);
					MainActivity.this.onBackPressed();
				}

			}

			@Override
			public void onPurchasesFalse() {
				if (proMenu !=null){
					proMenu.setVisible(true);
					adLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Rebuilds the drawer list. Index 0 is always Favorites and type k sits at index k, so drawer
	 * positions are one ahead of positions in types. The types list is reloaded on each rebuild,
	 * so counts and categories follow the database.
	 */
	private void _setNavMenu() {
		// Types are reloaded on each rebuild, and displayView and onPostResume index this same
		// list with drawer position minus one.
		types = datasource.getAllTypes();
		navDrawerItems.clear();
		navDrawerItems.add(new NavDrawerItem("Favorite Vocabularies", R.drawable.ic_action_favorite, false, datasource.getCountLikeVocs()));
		if (types.size() > 0) {
			int i = 1;
			for (TypeData type : types) {
				String title = type.getTitle();
				if (type.getType().equals("Academic")) {
					title = "Academic - " + title;
				}
				// Icons are taken in order and wrap around when categories outnumber them: with 5
				// icons, category i=7 uses index (7-1)%5 = 1. For i up to the icon count both
				// branches pick index i-1.
				if (i < navMenuIcons.length()) {
					navDrawerItems.add(new NavDrawerItem(title, navMenuIcons.getResourceId(i - 1, -1), true, type.getCount()));
				} else {
					navDrawerItems.add(new NavDrawerItem(title, navMenuIcons.getResourceId((i - 1) % navMenuIcons.length(), -1), true, type
							.getCount()));
				}

				i++;
			}
		}
	}

	/**
	 * Loads the banner and, when ads are enabled, also shows an interstitial, in addition to the
	 * random one that onCreate may show.
	 */
	private void _initAdmob() {
		app._loadBanner(this, helper);
		if (helper.isShowAd()) {
			app.showAdmobInterstitialAd(this, helper);
		}

	}

	private void _initCustomeDialog() {
		this.dicDialog = new DictionaryDialogGlobe(this);
	}

	/**
	 * Every translation opens the dictionary dialog and also requests an interstitial ad.
	 */
	public void translateWord(String wordEn) {
		this.dicDialog.translate(wordEn);
		app.showFANInterstitialAd();
	}

	/**
	 * Streams the word's audio: spaces become '+' and newlines '.', and Uri.encode is told to keep
	 * '+', so "take off" is sent as "take+off". Playback starts in onPrepared after the
	 * asynchronous prepare; on completion the icon is reset to the "audio off" image and the
	 * player is released.
	 */
	public void speechWord(String wordEn, final ImageView img) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource("https://vocab-service.example/get_audios1.php?q=" + Uri.encode(wordEn.replace(' ', '+').replace('\n', '.'), "+"));
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					img.setImageResource(R.drawable.ic_audio_off);
					mediaPlayer.release();
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPostResume() {
		try {
			// After a word is added, the count of the saved category is copied from the reloaded
			// types into its drawer item and the list is reloaded, once. The drawer index maps to
			// types[index - 1]; Favorites (index 0) has no type.
			if (is_add_new) {
				is_add_new = false;
				int last_cat_pos = helper.getIntPref("cat_pos");
				types = datasource.getAllTypes();
				// Position 0 (Favorites) is skipped because it has no entry in types; the bounds
				// check keeps a stale saved position from indexing past the drawer list.
				if (last_cat_pos > 0 && navDrawerItems.size() > last_cat_pos) {
					NavDrawerItem cat = navDrawerItems.get(last_cat_pos);
					cat.setCount(types.get(last_cat_pos - 1).getCount());
					navDrawerItems.set(last_cat_pos, cat);
					displayView(last_cat_pos);
					adapter.notifyDataSetChanged();
				}

			}
		} catch (Exception ex) {
		}
		super.onPostResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The pro item is looked up before it may be removed for pro users, so proMenu is assigned
		// even then.
		proMenu = menu.findItem(R.id.gopro);
		if (AppConfig.IS_PRO) {
			menu.removeItem(R.id.gopro);
		}
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchMenuItem = menu.findItem(R.id.search);

		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setSubmitButtonEnabled(true);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.iltips:
			Intent intent = new Intent(this, IELTSActivity.class);
			startActivity(intent);
			return true;
		case R.id.share:
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
			share.putExtra(Intent.EXTRA_TEXT, "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.welvotor.ielts.vocabulary");
			startActivity(Intent.createChooser(share, "Share this app"));
			return true;
		// A category sync needs cat_id above 0; on Favorites (cat_id 0) the liked words are synced
		// instead. Without a connection only a toast is shown.
		case R.id.sync:
			if (helper.isInternetConnected()) {
				if(cat_id > 0){
					syncVocs(Long.toString(cat_id));
					Log.v("sync","sync click");
				}else{
					syncFavVocs();
				}
				
			} else {
				helper.toast("Please connect to internet to SYNC all vocabularies!");
			}
			return true;
			// Same branch as goPro: billing is queried when subscriptions are supported, otherwise
			// the store page of the separate pro app is opened.
			case R.id.gopro:
				if(ocBilling.areSubscriptionsSupported()){
					ocBilling.queryPurchases();
				}else{
					helper.gotoApp("com.welvotor.ieltsvocabulariespro");
				}

				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goPro(){
		if(ocBilling.areSubscriptionsSupported()){
			ocBilling.queryPurchases();
		}else{
			helper.gotoApp("com.welvotor.ieltsvocabulariespro");
		}
	}
	/* *
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 */
	private void displayView(int position) {
		// update the main content by replacing fragments
		mDrawerList.setItemChecked(position, true);
		// Saving the position first lets onBackPressed, onPostResume and the sync callbacks return
		// to this same entry later.
		mDrawerList.setSelection(position);
		Bundle bundle = new Bundle();
		helper.setIntPref("cat_pos", position);
		// Favorites uses catID 0 and is auto-synced only on Wi-Fi and once "last_sync_fav" has
		// passed; that preference holds the time one hour after the last sync, so auto-sync runs
		// at most hourly.
		if (position == 0) {
			bundle.putLong("catID", 0);
			setTitle("Favorite vocabularies");
			cat_id = 0L;
			if (helper.isInternetConnected() && helper.isWifi()) {
				if (helper.getLongPref("last_sync_fav") < System.currentTimeMillis()) {
					syncFavVocs();
				}
			}
		} else {
			// Drawer position p maps to types[p - 1]; the id is also stored as "voc_cat_id" and
			// the category is auto-synced hourly on Wi-Fi through its own "last_sync_" + id
			// preference.
			cat_id = types.get(position - 1).getId();
			helper.setLongPref("voc_cat_id", cat_id);
			current_cat = types.get(position - 1);
			bundle.putLong("catID", cat_id);
			setTitle(types.get(position - 1).getTitle());
			if (helper.isInternetConnected() && helper.isWifi()) {
				if (helper.getLongPref("last_sync_" + cat_id) < System.currentTimeMillis()) {
					syncVocs(Long.toString(cat_id));
					Log.v("sync","sync auto");
				}
			}
		}
		// The category id goes to newInstance and again in the "catID" bundle, which setArguments
		// then attaches to the fragment.
		Fragment fragment = VocsListFragment.newInstance(cat_id);
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		// close the drawer
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeping mTitle in step means closing the drawer restores the category title rather than
		// an older one.
		mTitle = title;
		ab.setTitle(title);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Slide menu item click listener
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
			// display view for selected nav drawer item
			displayView(position);
		}
	}

	/**
	 * Frees the drawer icon array and, when ads are enabled, shows an interstitial with odds two
	 * points below the "adrate" preference: a rate of 30 gives nextInt(100) <= 28, or 29 in 100.
	 */
	public void finish() {
		navMenuIcons.recycle();
		int adLimitPer = helper.getIntPref("adrate", AppConfig.adratePercental) - 2;
		Random rad = new Random();
		if ((rad.nextInt(100) <= adLimitPer) && helper.isShowAd()) {
			try {
				app.showAdmobInterstitialAd(this, helper);
			} catch (Exception ex) {

			}

		}

		super.finish();
	}

	protected void onResume() {
		super.onResume();
		// show view
		mDrawerLayout.setVisibility(View.VISIBLE);
		app._reloadFaceBanner();

	}

	public Boolean getIsLast() {
		return is_last;
	}

	public void setIsLast(Boolean is_last) {
		this.is_last = is_last;
	}

	@Override
	public void onBackPressed() {
		// Back from ConfigFragment returns to the word pager of the current category; back from
		// the category list closes the activity; from any other fragment the saved drawer position
		// is redisplayed.
		try {
			FragmentManager fragmentManager = getFragmentManager();
			Fragment fmgr = fragmentManager.findFragmentById(R.id.frame_container);
			if (fmgr instanceof ConfigFragment) {
				VocViewPagerFragment vocViewPagerFragment = VocViewPagerFragment.newInstance(cat_id);
				fragmentManager.beginTransaction().replace(R.id.frame_container, vocViewPagerFragment).commit();
				return;
			} else if (fmgr instanceof VocsListFragment) {
				is_last = true;
			} else {
				is_last = false;
			}
			if (is_last) {
				finish();
			} else {
				int last_cat_pos = helper.getIntPref("cat_pos", 0);
				displayView(last_cat_pos);
			}
		} catch (Exception ex) {
		} catch (NoSuchFieldError ex0) {
		}
	}

	/**
	 * The launch intent is null for a package with no launcher entry, which isAppInstalled uses as
	 * its test.
	 */
	public void openApp(String packageName) {
		final PackageManager pm = getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		startActivity(launchIntent);
	}

	protected boolean isAppInstalled(String packageName) {
		boolean app_installed = false;
		final PackageManager pm = getPackageManager();
		Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);
		if (appStartIntent != null) {
			app_installed = true;
		}
		return app_installed;
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * The test screen gets the category id cast from long to int under "catId".
	 */
	public void startTest(View view) {
		if (current_cat == null) {
			return;
		}
		Intent intent = new Intent(this, testActivity.class);
		intent.putExtra("catId", (int) current_cat.getId());
		startActivity(intent);
	}

	public void addNew(View view) {
		Intent intent = new Intent(this, addVocActivity.class);
		// The id is passed only for a real category, so adding from Favorites or before any
		// category is shown sends no "catId".
		if( cat_id != null && cat_id > 0 ){
			intent.putExtra("catId", cat_id);
		}
		startActivity(intent);
		// Set after starting the add screen so onPostResume refreshes the saved category's count
		// on return.
		is_add_new = true;
	}

	public void openOcDic(View view) {
		helper.gotoApp("com.welvotor.englishdictionary");
	}

	private int nativeCount = 0;

	/**
	 * The progress text depends on whether the category already has local words (downloading
	 * versus updating), and the dialog cannot be cancelled. The callback writes through its own
	 * database connection, opened here and closed when the callback ends.
	 */
	private void syncVocs(String cat_id) {
		if (this.is_sync) {
			Log.v("sync"," cat_id: "+cat_id);
			return;
		}
		String last_update_date = datasource.getMaxDateVocByCat(cat_id);
		final ProgressDialog progress = new ProgressDialog(this);
		List<Voc> vocs = datasource.getAllVocsByCat(cat_id);
		if (vocs.size() == 0) {
			progress.setMessage(this.getResources().getString(R.string.downloading_vocs));
		} else {
			progress.setMessage(this.getResources().getString(R.string.updating_vocs));
		}
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
		this.is_sync = true;
		try {
			final IELTSModel datasource = new IELTSModel(this);
			datasource.createDatabase();
			datasource.open();
			Ion.with(this).load("https://vocab-service.example/apiil/syncVocsByCat")
					.setBodyParameter("cat_id", cat_id).setBodyParameter("package", this.getPackageName()).asString()

					.setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String result) {
							try {
								// Each element carries one word with its category and example
								// sentences; the word, the category and the link between them are
								// written, then every sentence and its link to the word.
								JSONArray rss = new JSONArray(result);

								for (int i = 0, l = rss.length(); i < l; i++) {
									JSONObject objectI = rss.getJSONObject(i);
									Voc voc = new Voc();
									voc.setId(objectI.getLong("id"));
									voc.setEn(objectI.getString("en"));
									voc.setType(objectI.getString("type"));
									voc.setMean(objectI.getString("mean"));
									voc.setAudio(objectI.getString("audio"));
									voc.setPronunciation(objectI.getString("pronuciation"));
									voc.setUpdated(objectI.getString("updated"));
									voc.setNumbLike(objectI.getInt("liked"));
									voc.setIs_pro(objectI.getInt("is_pro"));
									datasource.updateVoc(voc);
									Log.v("mean: ", objectI.getString("mean"));
									TypeData cat = new TypeData();
									cat.setId(objectI.getLong("cat_id"));
									cat.setTitle(objectI.getString("title"));
									datasource.updateCat(cat);
									datasource.setVocCat(Long.toString(voc.getId()), cat.getId());
									// Store the example sentences of this word.
									JSONArray examples = objectI.getJSONArray("sentences_values");

									if (examples.length() > 0) {
										for (int j = 0; j < examples.length(); j++) {
											JSONObject objectj = (JSONObject) examples.get(j);
											datasource.setSentence(objectj.getLong("id"), objectj.getString("sentence"));
											datasource.setVocSentence(voc.getId(), objectj.getLong("id"));
										}
									}

								}
								// Stores the time one hour ahead, which displayView compares
								// against to skip auto-sync until then.
								helper.setLongPref("last_sync_" + cat_id, System.currentTimeMillis() + (60 * 60 * 1000)); // delay 1 hour
								// The drawer is rebuilt so new counts show, and the list is
								// redisplayed only if it is the visible fragment.
								_setNavMenu();
								adapter.notifyDataSetChanged();
								Fragment fmgr = getFragmentManager().findFragmentById(R.id.frame_container);
								if (fmgr instanceof VocsListFragment) {
									int last_cat_pos = helper.getIntPref("cat_pos", 0);
									displayView(last_cat_pos);
								}
							} catch (JSONException e1) {

								e1.printStackTrace();
							} catch (Exception ex) {

							}
							// These run after both catch blocks, so the connection, dialog and
							// sync flag are released even when parsing fails.
							datasource.close();
							progress.dismiss();
							is_sync = false;

						}
					});
		} catch (Exception ex) {

		}

	}

	/**
	 * Needs a non-empty "api_token" preference. Liked word ids are joined with a trailing comma,
	 * so ids 3 and 8 are sent as "3,8,"; with no liked words an empty string is sent.
	 */
	private void syncFavVocs() {
		if (is_sync) {
			return;
		}
		String access_token = TrungstormsixHelper.getStringPref("api_token", "");
		if (access_token.equals("")) {
			return;
		}
		final ProgressDialog progress = new ProgressDialog(this);
		String array_vocs = "";
		List<Voc> vocs = datasource.getAllLikeVocs();
		if (vocs.size() == 0) {
			progress.setMessage(this.getResources().getString(R.string.downloading_vocs));
		} else {
			progress.setMessage(this.getResources().getString(R.string.updating_vocs));

			for (Voc voc : vocs) {
				array_vocs += (voc.getId() + ",");
			}

		}
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
		this.is_sync = true;
		try {
			final IELTSModel datasource = new IELTSModel(this);
			datasource.createDatabase();
			datasource.open();
			Ion.with(this).load("https://apiv1.vocab-service.example/api/ielts/syncUserWords").setHeader("Accept", "application/json")
					.setHeader("Connection", "close").setBodyParameter("api_token", TrungstormsixHelper.getStringPref("api_token", ""))
					.setBodyParameter("package", this.getPackageName()).setBodyParameter("fav_ids", array_vocs).asString()
					.withResponse().setCallback(new FutureCallback<Response<String>>() {
						@Override
						public void onCompleted(Exception e, Response<String> response) {
							if (response != null && response.getHeaders() != null) {
								Log.v("result", response.getHeaders().code() + response.getResult());
							}
							try {
								// Only a 200 reply with a non-empty body is handed to updateLiked;
								// the short-circuit skips the header check when the response is
								// null.
								if ((response != null) && (response.getHeaders().code()) == 200 && (response.getResult() != null)
										&& (response.getResult().length() > 0)) {
									datasource.updateLiked(response.getResult());
								}
								// The hourly delay is set whether or not updateLiked ran, so a
								// failed reply also postpones the next auto-sync.
								helper.setLongPref("last_sync_fav", System.currentTimeMillis() + (60 * 60 * 1000)); // delay 1 hour
								_setNavMenu();
								adapter.notifyDataSetChanged();
								Fragment fmgr = getFragmentManager().findFragmentById(R.id.frame_container);
								if (fmgr instanceof VocsListFragment) {
									int last_cat_pos = helper.getIntPref("cat_pos", 0);
									displayView(last_cat_pos);
								}
							} catch (Exception ex) {

							}
							datasource.close();
							progress.dismiss();
							is_sync = false;

						}
					});
		} catch (Exception ex) {

		}

	}

	/**
	 * Returns the current count and then increments it, so the first call gives 0, the next 1, and
	 * so on for the life of this activity.
	 */
	public int getNative() {
		return nativeCount++;
	}
}
