/*
 * Background service that, while no activity is visible, runs a timer tick every 10 minutes to
 * post a daily word reminder or pull new data from the server into the local database. Each tick
 * either posts the reminder once during the 21:00 hour or, at other hours, randomly picks between
 * syncing articles and syncing the words of one category, rotating through categories via the
 * "sync_pos" preference. Both sync paths use "last_sync_*" preference values as cooldown
 * deadlines: a sync is skipped while the stored time is still in the future. The database handle
 * is a static field opened in onStartCommand and closed and cleared in onDestroy, so the tick and
 * sync code rely on onStartCommand having run first.
 */
package com.welvotor.ielts.vocabulary.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.ielts.vocabulary.MainActivity;
import com.welvotor.ielts.vocabulary.MyApp;
import com.welvotor.ielts.vocabulary.R;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.CommonHelper;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.TypeData;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocabularyNotificationService extends Service {

	ArrayList<Voc> vocs;
	List<TypeData> types;

	NotificationManager mNotificationManager;
	CommonHelper myhelper;
	/**
	 * Static, so one open database is shared across service instances; onStartCommand closes any
	 * earlier handle before opening a new one.
	 */
	public static IELTSModel datasource;
	Timer timer;
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		myhelper = new CommonHelper(this);
		try {
			if (datasource != null) datasource.close();
			datasource = new IELTSModel(this);
			datasource.createDatabase();
			datasource.open();
		} catch (Exception ex){

		}

		// The first run is after 1 s, then every 10 minutes (600000 ms). Each onStartCommand call
		// replaces the timer of the call before.
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Skips all work while the app is in the foreground.
				if(MyApp.isActivityVisible()) return;

				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

				Log.v("data", hour + "");
				// The "noted" flag makes the reminder fire once per 21:00 hour: the first tick in
				// that hour posts it and sets the flag to 1, later ticks in the same hour see 1
				// and do nothing, and any tick in another hour resets it to 0.
				if(hour == 21){
					if(myhelper.getIntPref("noted",0) == 0) {
						openNotification();
						myhelper.setIntPref("noted", 1);
					}
				}else{
					myhelper.setIntPref("noted", 0);

					if(types == null)
						types = datasource.getAllTypes();
					Random rand = new Random();
					// A value from 0 to 99, so about half of the ticks sync articles and the other
					// half try the category sync.
					int value = rand.nextInt(100);

					if(value < 50){
						syncLessons();
					}else{
						if(types.size() > 0){
							// Index of the category whose turn it is; it advances after each
							// successful category sync.
							int pos = myhelper.getIntPref("sync_pos",0);
							String catid = Long.toString(types.get(pos).getId());
							long last_sync = myhelper.getLongPref("last_sync_" + catid);
							long time = System.currentTimeMillis();

							// The stored value is a deadline, not the last sync time, so a value
							// in the future means this category is still on cooldown and the tick
							// falls back to the article sync.
							if(last_sync > time){
								syncLessons();
							}else {
								syncVocs(catid);
							}
						}
					}
				}
			}
		},1000, 600000);

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and sets up a fresh database handle and timer.
		return START_STICKY;
	}

	public void onDestroy(){
		super.onDestroy();
		// Stops further ticks before the database is closed, so no later tick touches the closed
		// handle.
		timer.cancel();
		datasource.close();
		datasource = null;
		if(mNotificationManager!=null)
			mNotificationManager.cancel(1);
	}


	// Posts a reminder notification for a random not-yet-known word of the current category.
	public void openNotification(){

		long typeId = myhelper.getLongPref("voc_cat_id");
		// A missing preference reads as 0, which is mapped to category 1.
		if(typeId == 0) typeId = 1;

		vocs = datasource.getUnknowVocsByCat((int)typeId);

		Voc voc;
		Random rand = new Random();
		int position = 0;
		// When every word of the category is known, any unknown word in the whole database is used
		// instead, and the app switches to that word's category; if the category has no words at
		// all, a sync is started and no notification is posted.
		if(vocs.size()==0) {
			vocs = datasource.getAllVocsByCat(typeId);
			if(vocs.size() > 0) {
				voc = datasource.getUnknowVoc();

				if (voc == null) return;

				long tmp_type_id = datasource.getTypeByVoc(voc.getId());
				int i = 0;
				int catPos = 0;
				if (types == null)
					types = datasource.getAllTypes();
				for (TypeData type : types) {
					if (type.getId() == tmp_type_id) {
						catPos = i;
						break;
					}
					i++;
				}
				// The stored position is 1-based: a match at list index 2 is stored as 3, and no
				// match stores 1.
				myhelper.setIntPref("cat_pos", catPos + 1);
				typeId = tmp_type_id;
				position = 0;
			}else{
				syncVocs(Long.toString(typeId));
				return;
			}
		}else{
			position = rand.nextInt(vocs.size());
			voc = vocs.get(position);
		}

		// The position is recomputed against the full category list, since the random index was
		// taken from the unknown-words list; for example, the unknown word at index 0 may sit at
		// index 5 in the full list, and 5 is what MainActivity receives.
		vocs = datasource.getAllVocsByCat(typeId);
		int i = 0;
		for(Voc voc2 : vocs){
			if(voc2.getId()==voc.getId()){
				position = i;
				break;
			}
			i++;
		}


		NotificationCompat.Builder builder =   new NotificationCompat.Builder(this);
		String notif = "Time to learn - " + voc.getEn() + "!!!";
		builder.setTicker(notif);
		builder.setContentTitle("Remember '" + voc.getEn() +"' mean?");
		builder.setContentText("Click here to learn!");

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("voc_id",voc.getId());
		intent.putExtra("cat_id",typeId);
		intent.putExtra("notification",true);
		intent.putExtra("title","Vocabulary");
		PendingIntent pendingIntent;
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addNextIntent(intent);
		// FLAG_UPDATE_CURRENT makes an existing pending intent take the new extras, so tapping
		// always opens the word from the latest reminder.
		pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);


		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Before Lollipop the launcher icon is the small icon; newer versions use a dedicated
		// notification icon plus a large icon and an accent colour.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.mipmap.ic_launcher);
		} else {
			builder.setSmallIcon(R.drawable.ic_notification);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher));
			builder.setColor(0xff0daaaa);
		}

		// Using a fixed ID replaces any earlier reminder instead of stacking them, and it is the
		// ID that onDestroy cancels.
		int notifyID = 1;
		mNotificationManager.notify(notifyID, builder.build());
	}

	private void syncVocs(final String catid){
		if (!TrungstormsixHelper.isInternetConnected(this)) return;

		long last_sync = myhelper.getLongPref("last_sync_" + catid);
		long time = System.currentTimeMillis();

		// Still inside the cooldown window set by the previous successful sync of this category.
		if(last_sync > time) return;

		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				// The newest stored update stamp for this category is sent so the server response
				// can be limited to changes since then.
				String maxDate = datasource.getMaxDateVocByCat(catid);
				try {

					Ion.with(VocabularyNotificationService.this)
							.load("https://vocab-api.example/apiil/syncVocsByCat")
							.setBodyParameter("cat_id",catid)
							.setBodyParameter("maxDate",maxDate)
							.asString()
							.setCallback(new FutureCallback<String>() {
								@Override
								public void onCompleted(Exception e, String result) {
									try {
										JSONArray jsonObj = new JSONArray(result);
										int lengh = jsonObj.length();
										for (int i = 0; i < lengh; i++) {
											JSONObject c = jsonObj.getJSONObject(i);

											Voc voc = new Voc();
											voc.setId(c.getLong("id"));
											voc.setEn(c.getString("en"));
											voc.setType(c.getString("type"));
											voc.setMean(c.getString("mean"));
											voc.setAudio(c.getString("audio"));
											voc.setPronunciation(c.getString("pronuciation"));
											voc.setUpdated(c.getString("updated"));
											voc.setNumbLike(c.getInt("liked"));
											voc.setIs_pro(c.getInt("is_pro"));

											datasource.updateVoc(voc);

											TypeData type = new TypeData();
											type.setId(c.getLong("cat_id"));
											type.setTitle(c.getString("title"));
											datasource.updateCat(type);

											// Links the word to the category from the same record,
											// after both rows have been written.
											datasource.setVocCat(Long.toString(voc.getId()), type.getId());

											JSONArray sentences = c.getJSONArray("sentences_values");
											if (sentences.length() > 0) {
												for (int j = 0; j < sentences.length(); j++) {
													JSONObject curr_sentence = (JSONObject) sentences.get(j);
													datasource.setSentence(
															curr_sentence.getLong("id"),
															curr_sentence.getString("sentence")
													);
													datasource.setVocSentence(voc.getId(), curr_sentence.getLong("id"));
												}
											}
										}

										if(types != null)
											myhelper.setIntPref("sync_pos",(myhelper.getIntPref("sync_pos",0) + 1)%types.size());
										// Sets the next allowed sync of this category to 2 hours
										// (7200000 ms) from now; a parse failure skips this line,
										// so the category is tried again on a later tick.
										myhelper.setLongPref("last_sync_" + catid,System.currentTimeMillis() + 7200000);

									} catch (JSONException e2) {
										e2.printStackTrace();
									} catch (Exception e1) {

									}
								}
							});
				} catch (Exception e) {

				}
			}
		});

		thread.start();
		try {
			// The caller blocks until the worker thread ends, which happens once the request has
			// been handed to Ion, whose callback runs later.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void syncLessons(){
		if (!TrungstormsixHelper.isInternetConnected(this)) return;

		long last_sync = myhelper.getLongPref("last_sync_lessons");
		long time = System.currentTimeMillis();

		// Still inside the cooldown window set by the previous article sync.
		if(last_sync > time) return;

				String maxDate = datasource.getMaxDate();
				try {
					// The local maximum date is URL-encoded as UTF-8 because it is placed in the
					// query string.
					String url = AppConfig.SERVER_LINK_APIV1+"/articles?maxDate=" + URLEncoder.encode(maxDate, "UTF-8");
					Ion.with(VocabularyNotificationService.this)
							.load(url)
							.asString()
							.setCallback(new FutureCallback<String>() {
								@Override
								public void onCompleted(Exception e,   final String result) {
									try {

									JSONArray jsonObj = new JSONArray(result);
									int lengh=jsonObj.length();

									for (int i = 0; i < lengh; i++) {
										JSONObject c = jsonObj.getJSONObject(i);
										int id	=	 c.getInt("id");
										String title 	= 	c.getString("title");
										String article	=	c.getString("article");
										String updated		=	c.getString("updated");
										int status = c.getInt("status");
										int category 	= 	c.getInt("category");
										int isPro = c.getInt("is_pro");
										String audio = c.getString("audio");

										datasource.updateArticle(
												id,
												title,
												article,
												updated,
												status,
												category,
												isPro,
												audio
										);

									}

										Log.v("complete", "complete " + lengh);

										// An empty response backs off for 4 hours (14400000 ms); a
										// non-empty one allows another pull after 2 minutes
										// (120000 ms), so a backlog of articles is fetched over
										// successive ticks.
										if(lengh==0)
											myhelper.setLongPref("last_sync_lessons",System.currentTimeMillis() + 14400000);
										else
											myhelper.setLongPref("last_sync_lessons",System.currentTimeMillis() + 120000);

								   } catch (JSONException e2) {
										e2.printStackTrace();
									} catch (Exception e1) {

									}
								}
							});
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
	}

	/**
	 * Reads from the private preferences file named after the package, returning 0 when the key is
	 * missing.
	 */
	public Long getLongPref(String name) {
		SharedPreferences mySharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		return mySharedPreferences.getLong(name, 0);
	}
}
