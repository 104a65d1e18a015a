// Stand-in for the DecoView chart library: one arc of the chart, its range, position and listeners.
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {
    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float lineWidth;
    private float position;
    private boolean visible;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        position = builder.initialValue;
        lineWidth = builder.lineWidth;
        visible = builder.initialVisibility;
    }

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (SeriesItemListener listener : listeners) {
            // Display progress comes only as a jump to 1 or 0 here, not in steps as the library
            // reports it while a series is revealed.
            listener.onSeriesItemDisplayProgress(visible ? 1f : 0f);
        }
    }

    /** Moves the arc to {@code position}, telling the listeners how far the move has come. */
    public void setPosition(float position, float percentComplete) {
        this.position = Math.max(minValue, Math.min(maxValue, position));
        for (SeriesItemListener listener : listeners) {
            listener.onSeriesItemAnimationProgress(percentComplete, this.position);
        }
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private float lineWidth = 30f;
        private boolean initialVisibility = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
