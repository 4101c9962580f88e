package unnamed;

/**
 * A view that shows a timer's progress, from 0 to 1.
 */
public interface TimerProgressView {
    void setTimerProgress(float progress);
}
