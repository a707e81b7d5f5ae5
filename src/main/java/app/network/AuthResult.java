/*
 * Plain holder for a session id, a numeric code and account details.
 */
package app.network;

import app.channel.AccountInfo;

public final class AuthResult extends Object {
	public String sessionId;
	public int code;
	public AccountInfo account;
}
