/*
 * An immutable set of ring drawing values, filled through a Builder. Builder setters write into a
 * private RingStyle. build hands out a clone, and toBuilder starts from a clone, so no RingStyle
 * that is already built changes afterwards. Every field is primitive, so the shallow clone from
 * Object.clone copies all of the state.
 */
package unnamed;

/**
 * How a shutter ring is drawn: ring colour and stroke, fill colour and alpha, radius, and whether a
 * timer shrinks the radius (down to timerMinRadius).
 */
public final class RingStyle implements Cloneable {
    private int ringColor;
    private int fillColor;
    private int fillAlpha;
    private int strokeWidth;
    private int radius;
    private boolean timerEnabled;
    private int timerMinRadius;

    public static Builder builder() {
        // A fresh RingStyle starts with every int at 0 and the timer off.
        return new Builder(new RingStyle());
    }

    public Builder toBuilder() {
        // Cloning first leaves this style as it was while the returned builder changes its own
        // copy.
        return new Builder(copy());
    }

    public int ringColor() {
        return ringColor;
    }

    public int fillColor() {
        return fillColor;
    }

    public int fillAlpha() {
        return fillAlpha;
    }

    public int strokeWidth() {
        return strokeWidth;
    }

    public int radius() {
        return radius;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public int timerMinRadius() {
        return timerMinRadius;
    }

    private RingStyle copy() {
        try {
            // The class implements Cloneable, so clone does not throw here, and the catch only
            // satisfies the checked exception.
            return (RingStyle) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds a RingStyle; unset values are 0 and the timer is off. */
    public static final class Builder {
        private final RingStyle style;

        private Builder(RingStyle style) {
            this.style = style;
        }

        public Builder setRingColor(int ringColor) {
            style.ringColor = ringColor;
            return this;
        }

        public Builder setFillColor(int fillColor) {
            style.fillColor = fillColor;
            return this;
        }

        public Builder setFillAlpha(int fillAlpha) {
            style.fillAlpha = fillAlpha;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            style.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setRadius(int radius) {
            style.radius = radius;
            return this;
        }

        public Builder setTimerEnabled(boolean timerEnabled) {
            style.timerEnabled = timerEnabled;
            return this;
        }

        public Builder setTimerMinRadius(int timerMinRadius) {
            style.timerMinRadius = timerMinRadius;
            return this;
        }

        public RingStyle build() {
            // Copies on each call. After the first build, further setters change only the builder,
            // and one builder can build several styles.
            return style.copy();
        }
    }
}
