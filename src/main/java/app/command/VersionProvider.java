/*
 * A single-method contract for reading a version string from some source.
 */
package app.command;

/**
 * Gives a version string, or null when it has none.
 */
public interface VersionProvider {
    String getVersion();
}
