/*
 * Immutable pair. limitAdTracking is a boxed Boolean, so it can also be null.
 */
package app.session;

/**
 * Advertising info of the device: limitAdTracking is whether ad tracking is limited.
 */
public final class Result {
    public final String id;
    public final Boolean limitAdTracking;

    public Result(String id, Boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
