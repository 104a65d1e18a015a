/*
 * Shows the outcome of a finished test: it reads the question count, correct count and title from
 * the launching Intent, works out a whole-number percentage, picks a colour band for it and fills
 * the summary TextViews. A DecoView ring then draws a coloured arc over a grey full-circle track.
 * The arc first swings to a random overshoot and then settles on the score, while the arc's
 * listener writes its live position into tvResult. Non-pro builds also load a banner, and an
 * interstitial may follow.
 */
package com.welvotor.ielts.vocabulary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;

import java.util.Random;

public class ResultActivity extends AppCompatActivity {

    MyApp app;
    private TrungstormsixHelper helper;

    /**
     * Score arc, kept as a field so the listener can read its range while it animates.
     */
    SeriesItem seriesItem1;
    /**
     * Set from the arc listener on each animation step rather than once.
     */
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApp) this.getApplication();
        helper = new TrungstormsixHelper(this);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        TextView total = findViewById(R.id.total);
        TextView correct = findViewById(R.id.correct);
        TextView mistake = findViewById(R.id.mistake);
        tvResult = findViewById(R.id.result);
        TextView testTitle = findViewById(R.id.test_title);

        Intent intent = getIntent();
        // Both counts default to 1 when absent, so a launch without them shows 100%.
        int _total = intent.getIntExtra("total", 1);
        int _correct = intent.getIntExtra("correct", 1);
        String t_title = intent.getStringExtra("title");
        // Integer division truncates before Math.round sees the value, so 7 of 9 gives 700/9 = 77,
        // not 78; a total extra of 0 makes this division throw ArithmeticException.
        int _result = Math.round((_correct * 100) / _total);

        RelativeLayout result_wrapper = findViewById(R.id.resultWrapper);

        int r_color = ContextCompat.getColor(this, R.color.accent);
        // Bands: below 50 uses reset_color, 50–64 voc_color, 65–84 reading_color, and 85 or more
        // keeps accent; for example, 77 falls in the reading_color band.
        if (_result < 50) {
            r_color = ContextCompat.getColor(this, R.color.reset_color);
        } else if (_result < 65) {
            r_color = ContextCompat.getColor(this, R.color.voc_color);
        } else if (_result < 85) {
            r_color = ContextCompat.getColor(this, R.color.reading_color);
        }

        tvResult.setTextColor(r_color);

        total.setText(Integer.toString(_total));
        correct.setText(Integer.toString(_correct));
        // The mistake count is not passed in; it is total minus correct.
        mistake.setText(Integer.toString(_total - _correct));
        testTitle.setText(t_title);


        int STARTING_AMOUNT = 100;
        DecoView arcView = findViewById(R.id.dynamicArcView);

        // Grey track spanning 0–100 that starts full; it stays hidden until the EVENT_SHOW event
        // below reveals it.
        SeriesItem seriesItem = new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0, STARTING_AMOUNT, STARTING_AMOUNT)
                .setInitialVisibility(false)
                .setLineWidth(22f)
                .build();
        arcView.addSeries(seriesItem);
        // A 360-degree sweep, so a score of 100 closes the ring.
        arcView.configureAngles(360, -180);

        final int DECO_AMOUNT = _result;

        // Score arc on the same 0–100 scale, so its position equals the percentage; it starts
        // empty.
        seriesItem1 = new SeriesItem.Builder(r_color)
                .setRange(0, STARTING_AMOUNT, 0)
                .setLineWidth(22f)
                .build();



        seriesItem1.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // With min 0 and max 100 this is position/100, which is multiplied back by 100, so
                // a position of 42.6 prints as "43%".
                float percentFilled = ((currentPosition - seriesItem1.getMinValue()) / (seriesItem1.getMaxValue() - seriesItem1.getMinValue()));

                tvResult.setText(String.format("%.0f%%", percentFilled * 100f));
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }
        });
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(0)
                .setDuration(1)
                .build());

        // Any exception while adding the arc or its events is swallowed, leaving the numeric
        // summary on screen without the animation.
        try {

            int firstSeriesIndex = arcView.addSeries(seriesItem1);
            Random rand = new Random();
            // nextInt(total_pick) returns 0 to total_pick-1, so a score of 77 overshoots to
            // somewhere in 77–99; a score of 100 gives total_pick 0 and skips nextInt, which
            // rejects 0.
            int total_pick = 100 - DECO_AMOUNT;
            // overshoot to a random value between the score and 100 before settling on the score
            int rd_result = total_pick > 0 ? rand.nextInt(total_pick) + DECO_AMOUNT : DECO_AMOUNT;
            // Keeps the overshoot target inside the arc's 0–100 range, falling back to the score
            // itself.
            if (rd_result > 100 || rd_result < 0) {
                rd_result = DECO_AMOUNT;
            }

            // Quick swing to the overshoot over 600 ms.
            arcView.addEvent(new DecoEvent.Builder(rd_result)
                    .setIndex(firstSeriesIndex)
                    .setDelay(50)
                    .setDuration(600)
                    .build());

            // Settles on the real score; the 900 ms delay is longer than the 50 + 600 ms of the
            // overshoot, so the arc reaches the overshoot before it comes back.
            arcView.addEvent(new DecoEvent.Builder(DECO_AMOUNT)
                    .setIndex(firstSeriesIndex)
                    .setDelay(900)
                    .setDuration(1000)
                    .build());

        } catch (Exception ignored) {

        }






        setTitle("Your result!");
        // Only the banner is gated on the pro flag; the interstitial check below is not.
        if (!AppConfig.IS_PRO) {
            app._loadBanner(ResultActivity.this, helper);
        }

        TrungstormsixHelper helper = new TrungstormsixHelper(ResultActivity.this);
        // isShowPopup decides whether the interstitial appears; showPopup passes the field helper,
        // not this local one.
        if (helper.isShowPopup()) {
            showPopup();
        }
    }

    private void showPopup() {
        app.showAdmobInterstitialAd(ResultActivity.this, helper);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the toolbar carries no option items.
        return true;
    }
}
