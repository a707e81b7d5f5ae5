/*
 * Mutable channel record with code, display data, list flags and an index, whose constructors pick
 * default flags.
 */
package app.channel;

public final class Channel {
  public String code;
  public String title;
  public int count;
  public String iconPath;
  public boolean checked;
  public boolean visible;
  public boolean hidden;
  public String note;
  public int index;

  public Channel() {
    this.checked = false;
    this.visible = true;
    this.hidden = false;
    this.note = "";
  }

  /**
   * Sets nothing, so every field keeps its Java default: visible is false and note is null, unlike
   * the other two constructors.
   */
  public Channel(int type) {
  }

  public Channel(String code) {
    this.checked = false;
    this.visible = true;
    this.hidden = false;
    this.note = "";
    this.code = code;
  }
}
