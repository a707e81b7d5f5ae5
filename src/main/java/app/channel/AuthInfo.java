/*
 * One mutable type serves both forms, and its two constructors differ only in parameter order:
 * (String, String, int) for the request and (int, String, String) for the response.
 */
package app.channel;

/**
 * Session values of one sign-in. As a request it carries d, a and v (channel DB version, app
 * version, SDK level); as a login response it carries the login status, session id and login time.
 * Both forms share the same three fields: sessionId is sent as "d", loginTime as "a" and
 * loginStatus as "v".
 */
public class AuthInfo {
    /**
     * The fields are public and writable, so either form can be changed after construction.
     */
    public String sessionId;
    public String loginTime;
    public int loginStatus;

    // Request form: d, a, v.
    public AuthInfo(String d, String a, int v) {
        this.sessionId = d;
        this.loginTime = a;
        this.loginStatus = v;
    }

    // Response form: login value, session_id, login_time.
    public AuthInfo(int loginStatus, String sessionId, String loginTime) {
        this.loginStatus = loginStatus;
        this.sessionId = sessionId;
        this.loginTime = loginTime;
    }
}
