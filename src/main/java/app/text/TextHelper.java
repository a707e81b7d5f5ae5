/*
 * Static helper that changes the given builder in place and returns its whole contents, not only
 * the appended part.
 */
package app.text;

/**
 * String building shorthands.
 */
public abstract class TextHelper {

    /** Appends value, then suffix, and returns the whole text. */
    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
