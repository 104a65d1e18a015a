/*
 * Records the user's voice into a .3gp file at the external storage root and plays it back,
 * driving two icon buttons found in the given view. The record button toggles a MediaRecorder on
 * and off. While it records, a Handler loop blinks the mic icon and the play button is disabled;
 * the play button is enabled again once the recording is stopped. The play button toggles a
 * MediaPlayer over the same file and switches its own icon between play and stop. The owner must
 * call release() to free whichever of the recorder and player is still held.
 */
package com.welvotor.ielts.vocabulary.helper;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.welvotor.ielts.vocabulary.R;

import java.io.File;
import java.io.IOException;

public class AudioHelper {
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * The recording file of this instance's word.
     */
    private String mFileName = null;
    ValueAnimator anim;
    Handler handler;
    Runnable r;
    boolean mStartRecording = true;
    private IconicsImageView mRecordButton = null;
    private MediaRecorder mRecorder = null;
    private IconicsImageView mPlayButton = null;
    private MediaPlayer mPlayer = null;
    public boolean mStartPlaying = true;
    boolean tmp = false;
    TrungstormsixHelper helper;
    Context mcontext;

    public AudioHelper(Context context, View view, String file, TrungstormsixHelper helper) {
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        // For example, a file argument of "word1" gives <external root>/word1.3gp, so each
        // distinct argument has its own recording.
        mFileName += "/" + file + ".3gp";

        //record button
        mRecordButton = (IconicsImageView) view.findViewById(R.id.recordAudio);
        _initRecordButton();

        //play button
        mPlayButton = (IconicsImageView) view.findViewById(R.id.playRecordedAudio);
        _initPlayButton();
        this.helper = helper;
        this.mcontext = context;
    }


    private void _initPlayButton() {
        View.OnClickListener clicker = new View.OnClickListener() {
            public void onClick(View v) {
                onPlay(mStartPlaying);

                // mStartPlaying still holds its value from before this click: true means playback
                // was just started, so the icon switches to stop.
                if (mStartPlaying)
                    mPlayButton.setIcon(mPlayButton.getIcon().icon(FontAwesome.Icon.faw_stop_circle_o));
                else
                    mPlayButton.setIcon(mPlayButton.getIcon().icon(FontAwesome.Icon.faw_play_circle_o));

                mStartPlaying = !mStartPlaying;

            }
        };

        mPlayButton.setOnClickListener(clicker);
        mPlayButton.setIcon(mPlayButton.getIcon().icon(FontAwesome.Icon.faw_play_circle_o));
        // With no recording on disk yet, the play button starts greyed out and disabled;
        // stopRecording enables it later.
        File f = new File(mFileName);
        if (!f.exists()) {
            mPlayButton.getIcon().colorRes(R.color.divider);
            mPlayButton.setEnabled(false);
        }
    }

    private void _initRecordButton() {
        View.OnClickListener clicker = new View.OnClickListener() {
            public void onClick(View v) {
                onRecord(mStartRecording);
                // After onRecord, no recorder means this click stopped recording or could not
                // start it. The blink is stopped and the mic color restored.
                if (mRecorder == null) {

                    if (handler != null) {
                        handler.removeCallbacks(r);
                        if (anim != null)
                            anim.cancel();
                    }

                    mRecordButton.getIcon().colorRes(R.color.recordIcon);
                }
                // Set from the recorder rather than flipped: when startRecording returns early for
                // permissions or a failed prepare, mRecorder is null, so the next click tries to
                // start again instead of stopping.
                mStartRecording = mRecorder == null;


            }
        };

        mRecordButton.setOnClickListener(clicker);
        mRecordButton.setIcon(mRecordButton.getIcon().icon(FontAwesome.Icon.faw_microphone));
    }

    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        // Both microphone and external-storage write permission are needed. If either is missing,
        // both are requested and this click does nothing more, so the user must click again after
        // granting them.
        if (ContextCompat.checkSelfPermission((Activity) mcontext,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission((Activity) mcontext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mcontext,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);

            return;
        }

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);



        // The hint shows while the stored start count is below 3; the count goes up by one on
        // every start.
        int recordcount = helper.getIntPref("record_count");
        if (recordcount < 3) {
            helper.toast("Recording audio, click on mic icon to stop!");
        }
        helper.setIntPref("record_count", helper.getIntPref("record_count", 0) + 1);



        // The blink starts before prepare(); if prepare fails, the click handler sees the null
        // recorder and cancels the blink.
        _taskRunable();

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();


        // Playback is blocked while the file is being written.
        mPlayButton.getIcon().colorRes(R.color.divider);
        mPlayButton.setEnabled(false);

    }



    private void stopRecording() {
        try {
            // stop() can throw, for instance when it follows start almost at once with no audio
            // captured; the catch below then frees the recorder and deletes the file.
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;




            mPlayButton.getIcon().colorRes(R.color.recordIcon);
            mPlayButton.setEnabled(true);
            // The counter was already raised on start, so the check below 4 here matches the start
            // check below 3, e.g. a stored 2 gives the start hint, becomes 3, and then gives this
            // hint.
            int playcount = helper.getIntPref("record_count");
            if (playcount < 4)
                helper.toast("Audio is recorded, click on play icon to listen!");

        } catch (Exception ex) {
            // On any failure while stopping, the recorder is freed and the output file is deleted.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            File file = new File(mFileName);
            file.delete();
        }

    }

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private void startPlaying() {
        mPlayer = new MediaPlayer();
        // Resets the icon and flag and frees the player on completion, so the next click starts
        // playback again.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayButton.setIcon(mPlayButton.getIcon().icon(FontAwesome.Icon.faw_play_circle_o));
                mStartPlaying = true;
                mp.release();
                mPlayer = null;
            }
        });
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void stopPlaying() {
        // release() also stops any playback in progress, so no separate stop() call is needed.
        mPlayer.release();
        mPlayer = null;
    }

    private void _taskRunable() {


        // Each recording gets a new Handler, animator and runnable; the runnable reposts itself
        // every 500 ms until the click handler removes it.
        handler = new Handler();
        anim = new ValueAnimator();
        r = new Runnable() {


            @Override
            public void run() {


                // tmp flips the direction on each run, so the icon fades one way and then back on
                // alternate ticks: a 300 ms animation, then a 200 ms hold.
                if (tmp == false)
                    anim.setIntValues(-14776091, -3285959);
                else
                    anim.setIntValues(-3285959, -14776091);

                tmp = !tmp;

                _changeIconColorAnimation();

                handler.postDelayed(this, 500);
            }
        };
        handler.postDelayed(r, 0);

    }

    private void _changeIconColorAnimation() {


        // ArgbEvaluator interpolates the ints as packed colour channels, not as plain numbers.
        anim.setEvaluator(new ArgbEvaluator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRecordButton.getIcon().color((Integer) animation.getAnimatedValue());
            }

        });
        anim.setDuration(300);
        anim.start();


    }

    public void release() {
        // Each object is set to null after release, so a second call does nothing.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
