/*
 * Plain holder of a named state's active flag, counters and version.
 */
package app.channel;

public final class ChannelState {
  public String name;
  public boolean active;
  public int count;
  public int total;
  public int version;
}
