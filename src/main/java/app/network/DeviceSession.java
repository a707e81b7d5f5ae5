/*
 * Builds an AuthInfo from a device id, an account id and a source number.
 */
package app.network;

import app.channel.AuthInfo;

public final class DeviceSession extends AuthInfo {
	public DeviceSession(String deviceId, String accountId, int source) {
		super(deviceId, accountId, source);
	}
}
