package app.channel.ui;

/**
 * Integer selection hooks. FabricDefaults returns the first argument unchanged.
 */
public interface IntChooser {
    int adjustValue(int value);

    boolean isInRange(int value, int maxValue);

    int selectValue(int value, int otherValue);

}
