/*
 * Immutable record of the account fields of a login response, set once in the constructor in the
 * order given and read through public final fields.
 */
package app.channel;

/**
 * The "account" object of a login response. draftAccountFlag is numeric text ("0" for a full
 * account, "1" for a draft account).
 */
public final class AccountInfo {
    /**
     * play, registmail and accountDiv are ints; every other field stays a string as given.
     */
    public final int play;
    public final String accountId;
    public final String courseId;
    public final String timestamp;
    public final int registmail;
    public final int accountDiv;
    public final String loginId;
    public final String hashPassword;
    /**
     * Held as text, so it must be compared with the strings "0" and "1", not with numbers.
     */
    public final String draftAccountFlag;
    public final String storePaymentDisp;

    public AccountInfo(int play, String accountId, String courseId, String timestamp, int registmail, int accountDiv,
                       String loginId, String hashPassword, String draftAccountFlag, String storePaymentDisp) {
        this.play = play;
        this.accountId = accountId;
        this.courseId = courseId;
        this.timestamp = timestamp;
        this.registmail = registmail;
        this.accountDiv = accountDiv;
        this.loginId = loginId;
        this.hashPassword = hashPassword;
        this.draftAccountFlag = draftAccountFlag;
        this.storePaymentDisp = storePaymentDisp;
    }
}
