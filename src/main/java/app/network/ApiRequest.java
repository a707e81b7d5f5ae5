/*
 * Immutable parameter set: the three AuthInfo values go to the superclass, and the other seven are
 * kept in final fields assigned once in the constructor.
 */
package app.network;

import app.channel.AuthInfo;

/**
 * Parameters of the session request to auth3.php. The AuthInfo part carries d (channel DB
 * version), a (app version) and v (SDK level); the rest are session_id, timestamp (the account
 * id), ch, l (play log JSON) and rc (request sequence). module and cref are sent by
 * FavoriteChannelApi.sendRequest as "s" and "cref".
 */
public final class ApiRequest extends AuthInfo {
    public final String authSessionId;
    public final String timestamp;
    public final String channel;
    public final String listId;
    public final int requestCount;
    public final String module;
    public final String cref;

    /**
     * Parameter order does not follow the field names: accountId fills timestamp and playLog fills
     * listId, so arguments must follow this declared order.
     */
    public ApiRequest(String sessionId, String accountId, String dbVersion, String appVersion, String channelCode,
                      String playLog, int requestSeq, int sdkInt, String module, String cref) {
        super(dbVersion, appVersion, sdkInt);
        this.authSessionId = sessionId;
        this.timestamp = accountId;
        this.channel = channelCode;
        this.listId = playLog;
        this.requestCount = requestSeq;
        this.module = module;
        this.cref = cref;
    }
}
