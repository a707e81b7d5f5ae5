/*
 * Menu entry extending the base record; order and type start at -1 until set.
 */
package app.channel;

public class MenuItem extends BaseEntry {
  public String description;
  public boolean footer;
  public String groupCode;
  public int order = -1;
  public int type = -1;
}
