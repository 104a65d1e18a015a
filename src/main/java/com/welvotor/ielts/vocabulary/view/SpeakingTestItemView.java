/*
 * Shows one saved speaking-test recording in a list: a title line with its creation time, a
 * one-to-five star rating, a play button for the recording file and a delete button. ButterKnife
 * fills the annotated views and click handlers in the constructors; setVoc supplies the record and
 * setListener supplies the delete callback. The recording is found by its file name inside the
 * helper's file directory.
 */
package com.welvotor.ielts.vocabulary.view;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvotor.ielts.vocabulary.R;
import com.welvotor.ielts.vocabulary.entities.SpeakingTest;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SpeakingTestItemView extends RelativeLayout {
    Context mContext;
    MediaPlayer player;
    SpeakingTest speakingTest;
    /**
     * The five star images in order, built by setVoc; setStars indexes into this list.
     */
    List<ImageView> imgs;

    @BindView(R.id.tvVocTitle)
    TextView tvVocTitle;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.imgDelete)
    ImageView imgDelete;
    @BindView(R.id.imgStart1)
    ImageView imgStart1;
    @BindView(R.id.imgStart2)
    ImageView imgStart2;
    @BindView(R.id.imgStart3)
    ImageView imgStart3;
    @BindView(R.id.imgStart4)
    ImageView imgStart4;
    @BindView(R.id.imgStart5)
    ImageView imgStart5;

    public SpeakingTestItemView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.item_list_speaking_test, this, true);
        // Binding must follow the inflate, since it looks up the inflated child views.
        ButterKnife.bind(this);
    }

    public SpeakingTestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.item_list_speaking_test, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Must be called before setStars or a delete tap: it builds the star list and stores the
     * record they use.
     */
    public void setVoc(final SpeakingTest item) {
        imgs = Arrays.asList(imgStart1, imgStart2, imgStart3, imgStart4, imgStart5);

        String html = item.getRead() + "<br>"
                + DateFormat.format("yyyy-MM-dd hh:mm:ss a", item.getCreated());
        tvVocTitle.setText(Html.fromHtml(html));

        this.setStars(item.getStars());
        this.speakingTest = item;
    }

    SpeakingTestDeleteListener listener;

    public void setListener(SpeakingTestDeleteListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.imgDelete)
    public void Delete(View view) {
        File file = new File(TrungstormsixHelper.getFileDir(mContext) + "/" + speakingTest.getFile_name());
        if (file.exists()) file.delete();
        listener.callback("ok");

    }

    @OnClick(R.id.imgPlay)
    public void playAudio(View view) {
        if (this.speakingTest == null) return;
        final ImageView imgPlay = (ImageView) view;
        imgPlay.setImageResource(R.drawable.ic_sound_active);
        File file = new File(TrungstormsixHelper.getFileDir(mContext) + "/" + speakingTest.getFile_name());
        if (file.exists()) Log.v("test_audio", file.toString());

        try {

            // A new player on each tap, the previous one freed; prepare() blocks until the local
            // file is ready.
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setDataSource(TrungstormsixHelper.getFileDir(mContext) + "/" + speakingTest.getFile_name());
            player.prepare();

        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
            // On a read failure the player is freed and the idle icon restored; the null player
            // then skips the start below.
            player.release();
            player = null;
            imgPlay.setImageResource(R.drawable.ic_sound);
        }

        if (player != null) {
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    imgPlay.setImageResource(R.drawable.ic_sound);
                    // Icon restored and the finished player released once playback ends.
                    arg0.release();
                }

            });
        }

    }

    public void setStars(int stars) {
        // Ratings below 1 show one star; the list holds five images, so values above 5 index past
        // it.
        stars = (stars > 0) ? stars : 1;
        // With 3 stars, indices 3 and 4 turn off and indices 0 to 2 turn on.
        for (int i = stars; i < 5; i++) {
            imgs.get(i).setImageResource(R.drawable.ic_favorate_off);
        }
        for (int i = 0; i < stars; i++) {
            imgs.get(i).setImageResource(R.drawable.ic_favorate_on);
        }
    }
}
