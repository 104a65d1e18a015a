/*
 * Plays an article's audio with a MediaPlayer, either from a downloaded local copy or streamed
 * from its URL, and lets the user download that copy. _init must be called before any other use;
 * it builds the player and starts preparing it at once. The int isPrepaired links the paths:
 * preparing sets it to 1, the prepared callback to 2 and an error to 0, and _playAudio, the seek
 * handlers and the download callback all branch on it. While playing, a Runnable posted on
 * mHandler refreshes the time labels and the seek bar; completion, seeking, detaching and a
 * finished download remove it.
 */
package com.welvotor.ielts.vocabulary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.welvotor.ielts.vocabulary.R;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.helper.Utilities;
import com.welvotor.ielts.vocabulary.model.Article;

import java.io.File;
import java.io.IOException;

public class PlayAudioView extends LinearLayout implements MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {
    protected ProgressBar downloadProgressBar;
    TextView songCurrentDurationLabel;
    TextView songTotalDurationLabel;
    MediaPlayer mp;
    private String filename;
    SeekBar songProgressBar;
    private Utilities utils;
    ImageView btnPlay;
    ImageView btnDownload;
    Context mContext;
    /**
     * Preparation state: 0 means not prepared, 1 means prepareAsync was called and is pending, and
     * 2 means ready to start or seek.
     */
    private int isPrepaired = 0;
    private int isLoading = 0;
    private String audioFile = null;
    private String audioFileName = null;
    /**
     * Set while a download runs, so extra taps on the download button are ignored; it is cleared
     * on the no-connection exit and at the end of the download callback.
     */
    boolean isDownloading=false;
    /**
     * Created with the constructing thread's looper, normally the UI thread, so the refresh task
     * touches views on that thread.
     */
    private Handler mHandler = new Handler();
    TrungstormsixHelper helper;
    Article article;
    /**
     * Seek-bar range: progress runs from 0 to 1000, so one step is a thousandth of the track.
     */
    protected int maxProgress = 1000;
    /**
     * Refresh interval of the progress task, in milliseconds.
     */
    protected int delayHandler = 10;

    public PlayAudioView(@NonNull Context context) {
        super(context);
        mContext = context;

        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.play_audio, this, true);
    }

    public PlayAudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.play_audio, this, true);
    }

    /**
     * Must run before the view is used: it stores the helper and the article that the audio code
     * reads, then builds the controls.
     */
    public void _init(TrungstormsixHelper helper, Article item) {

        this.helper = helper;
        article = item;
        _initAudio();
    }

    private void _initAudio() {
        LinearLayout audioControl = findViewById(R.id.audioControl);
        // An audio value of four characters or fewer counts as no audio: the controls are hidden
        // and mp stays null, which is why onDetachedFromWindow checks for null.
        if (article.getAudio() != null && article.getAudio().length() > 4) {
            audioControl.setVisibility(VISIBLE);

            btnPlay = findViewById(R.id.btnPlay);
            btnDownload = findViewById(R.id.btnDownload);
            songProgressBar = findViewById(R.id.songProgressBar);
            downloadProgressBar = findViewById(R.id.download_progress);
            downloadProgressBar.setVisibility(GONE);

            songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
            songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);
            songCurrentDurationLabel.setVisibility(GONE);
            songTotalDurationLabel.setVisibility(GONE);

            // The local copy's path is the helper's file directory plus the name the helper
            // derives from the audio URL; downloads write here, and _setAudioDatasource checks
            // this path.
            audioFileName = helper.getFileName(article.getAudio());
            filename = helper.getFileDir(mContext) + "/" + audioFileName;


            // Media Player
            utils = new Utilities();
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            songProgressBar.setOnSeekBarChangeListener(this);
            mp.setOnCompletionListener(this);
            // A failed preparation or playback goes back to not prepared, so the next tap
            // prepares again; returning false lets onCompletion reset the icon and the loop.
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    isPrepaired = 0;
                    songCurrentDurationLabel.setText("Error while preparing audio!");
                    return false;
                }
            });
            // Preparation starts as soon as the view is set up, without playing, so a later tap
            // can start at once.
            _setAudioDatasource(false);


            // Returning false leaves the touch event unconsumed, so the button's own touch
            // handling still runs.
            btnPlay.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    _playAudio();
                    return false;
                }
            });
            // A copy already on disk shows the completed icon; a tap then asks before downloading
            // over it.
            if (new File(filename).exists()) {
                btnDownload.setImageResource(R.drawable.ic_download_complete);
            }
            btnDownload.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (new File(filename).exists()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("File exist, delete and re-download?")
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("Do you really want to delete the old file and download the file again, this may take about 1 minute.")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        _downloadAudio();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //close the dialog.
                                    }
                                }).show();

                    } else {
                        _downloadAudio();
                    }
                    return false;
                }
            });
        } else {
            audioControl.setVisibility(GONE);
        }
    }

    /**
     * Resets the player and prepares the local file if it exists, or else the remote URL. With
     * isPlay true, playback starts once preparation ends; this is how a tap on an unprepared
     * player plays.
     */
    private void _setAudioDatasource(final boolean isPlay) {


        try {
            mp.reset();

            filename = helper.getFileDir(mContext) + "/" + audioFileName;
            if (new File(filename).exists()) {
                mp.setDataSource(filename);
            } else {
                mp.setDataSource(article.getAudio());
            }
            songCurrentDurationLabel.setVisibility(VISIBLE);
            songCurrentDurationLabel.setText(R.string.preparing_audio);
            songTotalDurationLabel.setVisibility(VISIBLE);
            // isPrepaired becomes 1 only after prepareAsync returns; if setDataSource throws, the
            // catch leaves the state as it was.
            mp.prepareAsync();
            isPrepaired = 1;
            // The prepared callback sets state 2, resets the bar to the 1000-step range and starts
            // the refresh loop; with isPlay it calls _playAudio, which now takes the start branch.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    isPrepaired = 2;
                    songProgressBar.setProgress(0);
                    songProgressBar.setMax(maxProgress);
                    // Updating progress bar
                    updateProgressBar();
                    if (isPlay) {
                        _playAudio();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            songCurrentDurationLabel.setText("Error while preparing audio!");
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            songCurrentDurationLabel.setText("Error while preparing audio!");
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            songCurrentDurationLabel.setText("Error while preparing audio!");
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Downloads the audio URL over the local file with Ion and shows progress in
     * downloadProgressBar; the button keeps the downloading icon until the callback sets the final
     * one.
     */
    private void _downloadAudio() {
        if(isDownloading==true) return;//disable another click while processing
        isDownloading=true;

        File file = new File(filename);

        // Without a connection it only shows a toast and clears the busy flag, so a later tap can
        // retry.
        if (!helper.isInternetConnected()) {
            helper.toast(R.string.connect_internet);
            isDownloading=false;
            return;
        }

        btnDownload.setImageResource(R.drawable.ic_downloading);
        downloadProgressBar.setVisibility(VISIBLE);
        Ion.with(mContext)
                .load(article.getAudio())
                .progressBar(downloadProgressBar)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        Log.v("download", "download " + downloaded + "/" + total);
                    }
                })
                .write(file)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // download done...
                        try {
                            // Success needs both no exception and the written file on disk;
                            // otherwise the download icon is reset and a toast asks for a retry.
                            if (e == null && file.exists()) {
                                downloadProgressBar.setVisibility(GONE);
                                btnDownload.setImageResource(R.drawable.ic_download_complete);

                                // Switches to the new local file only when nothing is playing, so
                                // current playback is not cut off. Until it is prepared again the
                                // refresh loop stops and a tap waits.
                                if (mp != null && !mp.isPlaying()) {
                                    mHandler.removeCallbacks(mUpdateTimeTask);
                                    mp.reset();
                                    mp.setDataSource(filename);
                                    mp.prepareAsync();
                                    isPrepaired = 1;
                                }
                            } else {
                                downloadProgressBar.setVisibility(GONE);
                                btnDownload.setImageResource(android.R.drawable.stat_sys_download);
                                helper.toast("Download failed, please try again!");
                            }
                        } catch (Exception ex) {
                            downloadProgressBar.setVisibility(GONE);
                            Log.e("error", "download audio" + ex.toString());
                        }
                        // Cleared after both success and failure, so the button works again.
                        isDownloading=false;
                    }

                });

    }

    /**
     * Posts the refresh task once after delayHandler ms; the task then reposts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, delayHandler);
    }

    /**
     * Periodically updates the time labels and the seek bar while playing
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Reads the duration and position from mp on each tick, so the player must be prepared
            // while this loop runs.
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Displaying Total Duration time
            songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            double dBar = (double) currentDuration * 1.0 / ((double) totalDuration * 1.0) * ((double) maxProgress * 1.0);
            int progress = (int) dBar;
            // Running this again after delayHandler milliseconds
            songProgressBar.setProgress(progress);
            // Loops every delayHandler ms until removed on seek, completion, a download's re-prepare
            // or detach.
            mHandler.postDelayed(this, delayHandler);
            songCurrentDurationLabel.setVisibility(VISIBLE);
            songTotalDurationLabel.setVisibility(VISIBLE);
        }
    };

    /**
     * Toggles playback by state: while preparing it only shows a toast, while playing it pauses,
     * when prepared it starts, and when not prepared it prepares with isPlay so the start follows.
     * The play, pause and keep-screen-on changes need mContext to be an Activity.
     */
    private void _playAudio() {
        if (isPrepaired == 1) {
            helper.toast("audio is preparing, please wait...");
            return;
        }
        if (mp != null && mp.isPlaying()) {
            btnPlay.setImageResource(R.drawable.ic_play);
            mp.pause();
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }

        // The pause icon is shown before the start or the prepare, so a tap that only starts
        // preparing already shows it.
        btnPlay.setImageResource(R.drawable.ic_pause);

        if (mp != null && isPrepaired == 2) {
            mp.start();
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            updateProgressBar();
        }else if(isPrepaired==0){
                _setAudioDatasource(true);
            }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh while the thumb is dragged, so the task does not move the thumb back.
        if (isPrepaired == 2) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Maps the bar back to ms: 250 of 1000 on 120000 ms gives 30000. The product is taken in
        // long, so long durations do not overflow.
        int currentPosition = (int) ((long) seekBar.getProgress() * totalDuration / maxProgress);

        // forward or backward to certain seconds
        if (isPrepaired == 2) {
            // Seeking is skipped unless the player is prepared; the refresh then stays stopped
            // until the next start or prepare.
            mp.seekTo(currentPosition);
            // update timer progress again
            updateProgressBar();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Ends playback: play icon, full bar, no refresh, and the screen may sleep again.
        btnPlay.setImageResource(R.drawable.ic_play);
        songProgressBar.setProgress(maxProgress);
        mHandler.removeCallbacks(mUpdateTimeTask);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                isFocusLoosePause = true;
            }
        } else {
            if (isFocusLoosePause == true) {
                mp.start();
                isFocusLoosePause = false;
            }
        }
    }

    /**
     * True only between a focus-loss pause and the matching resume.
     */
    boolean isFocusLoosePause = false;

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mUpdateTimeTask);
        // mp exists only when the article has audio.
        if (mp != null) {
            mp.release();
        }
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Ion.getDefault(mContext).cancelAll();
    }
}
