/*
 * Callbacks for a session's received payloads, numbered errors (3 to 6 in the frame loops),
 * opening and closing.
 */
package app.bluetooth;

import java.util.HashMap;

public interface FrameEventListener {
  void onDataReceived(JkppConnection session, byte[] data);
  void onError(JkppConnection session, int what, Exception error);
  void onOpened(JkppConnection session, HashMap extras);
  void onClosed(JkppConnection session, HashMap extras);
}
