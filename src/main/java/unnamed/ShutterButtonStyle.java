/*
 * Describes how a shutter button looks in one ShutterState. The state is fixed when builder is
 * called, and Builder setters fill in the rest. Unlike RingStyle, build returns the object the
 * setters wrote into, not a copy. Setters called after build therefore change the style that was
 * already handed out.
 */
package unnamed;

import java.util.Optional;

/**
 * How a shutter button shows one state: its text and text colour, content description and the
 * inner and outer rings.
 */
public final class ShutterButtonStyle {
    private final ShutterState state;
    /**
     * Starts as Optional.empty(), so text() never returns null unless setText is passed null.
     */
    private Optional<String> text = Optional.empty();
    /**
     * Unset int and reference fields keep Java defaults: textColor is 0 and the description and
     * rings are null.
     */
    private int textColor;
    private String contentDescription;
    private RingStyle innerRing;
    private RingStyle outerRing;

    private ShutterButtonStyle(ShutterState state) {
        this.state = state;
    }

    public static Builder builder(ShutterState state) {
        return new Builder(new ShutterButtonStyle(state));
    }

    public ShutterState state() {
        return state;
    }

    public Optional<String> text() {
        return text;
    }

    public int textColor() {
        return textColor;
    }

    public String contentDescription() {
        return contentDescription;
    }

    public RingStyle innerRing() {
        return innerRing;
    }

    public RingStyle outerRing() {
        return outerRing;
    }

    /** Builds a ShutterButtonStyle; the text is empty unless set. */
    public static final class Builder {
        private final ShutterButtonStyle style;

        private Builder(ShutterButtonStyle style) {
            this.style = style;
        }

        public Builder setText(Optional<String> text) {
            style.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            style.textColor = textColor;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            style.contentDescription = contentDescription;
            return this;
        }

        public Builder setInnerRing(RingStyle innerRing) {
            style.innerRing = innerRing;
            return this;
        }

        public Builder setOuterRing(RingStyle outerRing) {
            style.outerRing = outerRing;
            return this;
        }

        public ShutterButtonStyle build() {
            // Returns the builder's own instance, which keeps the same state given to builder.
            return style;
        }
    }
}
