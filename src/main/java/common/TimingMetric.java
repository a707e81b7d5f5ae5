/*
 * Holds the timing of one named step in public fields that callers fill in and read; the class
 * itself does no timing.
 */
package common;

/**
 * Times one named step. start is an elapsedRealtime reading and duration the time it took, both
 * in milliseconds; a disabled metric is not updated.
 */
public class TimingMetric {
    public final String name;
    public boolean disabled;
    public long start;
    public long duration;

    public TimingMetric(String name) {
        this.name = name;
    }
}
