/*
 * Adds nothing to AuthTask; its constructor only forwards api, request and flag.
 */
package app.network;

public final class BoundTask extends AuthTask {
    public BoundTask(FavoriteChannelApi api, ApiRequest request, boolean flag) {
        super(api, request, flag);
    }
}
