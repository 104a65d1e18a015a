// Stand-in for the DecoView chart library: a view that draws its series as arcs and moves them as
// its events say, reporting each step to the series' listeners.
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int totalAngle = 360;
    private int rotateAngle = 0;

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds an arc and answers its index for the events. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** The arcs span {@code totalAngle} degrees, starting {@code rotateAngle} degrees clockwise from the top. */
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < series.size(); i++) {
                    if (event.getIndex() == -1 || event.getIndex() == i) apply(event, series.get(i));
                }
                invalidate();
            }
        }, event.getDelay());
    }

    private void apply(DecoEvent event, final SeriesItem item) {
        // A show event only sets the series visible, at once, and ignores the event's duration,
        // where the library animates the reveal; every other event is treated as a move to its end
        // position.
        if (event.getEventType() == DecoEvent.EventType.EVENT_SHOW) {
            item.setVisible(true);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(item.getPosition(), event.getEndPosition());
        animator.setDuration(event.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setPosition((Float) animation.getAnimatedValue(), animation.getAnimatedFraction());
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = 0;
        for (SeriesItem item : series) inset = Math.max(inset, item.getLineWidth() / 2);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        for (SeriesItem item : series) {
            float range = item.getMaxValue() - item.getMinValue();
            if (!item.isVisible() || range == 0) continue;
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            canvas.drawArc(bounds, rotateAngle - 90, totalAngle * (item.getPosition() - item.getMinValue()) / range, false, paint);
        }
    }
}
