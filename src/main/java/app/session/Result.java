package app.session;

/**
 * Advertising info of the device: flag is whether ad tracking is limited.
 */
public final class Result {
    public final String id;
    public final Boolean flag;

    public Result(String id, Boolean flag) {
        this.id = id;
        this.flag = flag;
    }
}
