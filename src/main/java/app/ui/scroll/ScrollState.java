/*
 * Turns a clock time into a ramp value: it rises to 0.5 over the start phase and, once a stop is
 * set, moves from 1 - progress on to 1.
 */
package app.ui.scroll;

/**
 * The timing of one automatic scroll. Speed ramps up over rampUpMillis from startTime to half, and
 * once a stop is asked (endTime set) it goes from progress towards zero speed over
 * durationMillis. factor is the target speed in pixels per millisecond; lastTime is when the last
 * step was taken.
 */
public final class ScrollState {
    public long startTime;
    public long endTime = -1;
    public long lastTime;
    public float progress;
    public int rampUpMillis;
    public int durationMillis;
    public float factor;

    /**
     * The ramp value at time (0 to 1): the scroll speed follows 4v(1 - v) of it.
     */
    public float interpolate(long time) {
        if (time < startTime) {
            return 0f;
        }
        if (endTime < 0 || time < endTime) {
            // While no stop is set (endTime -1) or it lies ahead, the ramp is half the elapsed
            // share. With rampUpMillis 500, 250 ms in gives 0.5 * 0.5 = 0.25, and the value stays
            // at 0.5 from 500 ms on.
            return 0.5f * constrain((time - startTime) / (float) rampUpMillis);
        }
        // After the stop the value runs from 1 - progress to 1 over durationMillis. With progress
        // 0.5 and half the duration gone, that is 0.5 + 0.5 * 0.5 = 0.75.
        return (1 - progress) + progress * constrain((time - endTime) / (float) durationMillis);
    }

    private static float constrain(float value) {
        // Clamps to the range 0 to 1, so times past either phase hold that phase's end value.
        return value < 0f ? 0f : value > 1f ? 1f : value;
    }
}
