/*
 * Plain pair of a label string and its value string.
 */
package app.channel;

public final class LabelValue {
  public String label;
  public String value;
}
