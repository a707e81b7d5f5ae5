package app.ui.styleable;

public abstract class StyleableIds {
  /**
   * These arrays are public and shared, so a write to any element is seen by every caller.
   * 16843173 appears in both colorAttrs and buttonAttrs.
   */
  public static final int[] colorAttrs = {16843173, 16843551, 16844359, 2130903079, 2130903196};
  public static final int[] dimensionAttrs = {2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903172, 2130903173};
  public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903165, 2130903174, 2130903175, 2130903176, 2130903368};
  public static final int[] viewAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] buttonAttrs = {16843173, 16844052};
}
