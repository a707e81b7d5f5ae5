/*
 * A listener whose four callbacks all do nothing, for sessions whose events need no handling;
 * every received payload and error is silently ignored.
 */
package app.bluetooth;

import java.util.HashMap;

public final class NoOpFrameEventListener implements FrameEventListener {
  @Override
  public final void onOpened(JkppConnection session, HashMap extras) {}
  @Override
  public final void onClosed(JkppConnection session, HashMap extras) {}
  @Override
  public final void onError(JkppConnection session, int what, Exception error) {}
  @Override
  public final void onDataReceived(JkppConnection session, byte[] data) {}
}
