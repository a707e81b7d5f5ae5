/*
 * A ChannelManager subclass that declares no members of its own.
 */
package app.network;

import app.bluetooth.ChannelManager;

public final class PlayerClient extends ChannelManager {
}
