package app.ui.styleable;

public abstract class StyleableIds {
  /**
   * These arrays are public and shared, so a write to any element is seen by every caller.
   * android.R.attr.color appears in both colorStateListItemAttrs and gradientColorItemAttrs.
   */
  public static final int[] colorStateListItemAttrs = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, 2130903079, 2130903196};
  public static final int[] fontFamilyAttrs = {2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903172, 2130903173};
  public static final int[] fontFamilyFontAttrs = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130903165, 2130903174, 2130903175, 2130903176, 2130903368};
  public static final int[] gradientColorAttrs = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};
  public static final int[] gradientColorItemAttrs = {android.R.attr.color, android.R.attr.offset};
}
