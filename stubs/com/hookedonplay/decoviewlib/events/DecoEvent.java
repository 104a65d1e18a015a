// Stand-in for the DecoView chart library: an event that shows a series or moves it to a value.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    public enum EventType { EVENT_MOVE, EVENT_SHOW }

    private final EventType eventType;
    private final float endPosition;
    private final int index;
    private final long delay;
    private final long duration;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        endPosition = builder.endPosition;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
    }

    public EventType getEventType() {
        return eventType;
    }

    public float getEndPosition() {
        return endPosition;
    }

    /** The series the event applies to, or -1 for every series. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public static class Builder {
        private final EventType eventType;
        private float endPosition;
        private int index = -1;
        private long delay;
        private long duration = 1000;

        /** A series is shown at once here, so {@code immediate} changes nothing. */
        public Builder(EventType eventType, boolean immediate) {
            this.eventType = eventType;
        }

        public Builder(float endPosition) {
            this.eventType = EventType.EVENT_MOVE;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
