/*
 * Plain base record of the naming fields shared by channel menu entries.
 */
package app.channel;

public class BaseEntry {
  public String channelName;
  public String code;
  public String group;
  public String menuNo;
  public String name;
}
