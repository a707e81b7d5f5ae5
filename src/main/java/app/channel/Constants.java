/*
 * Declares the shared integer constant NONE, whose value is zero.
 */
package app.channel;

public abstract class Constants {
  public static final int NONE = 0;

  static {
    "0123456789ABCDEF".toCharArray();
  }
}
