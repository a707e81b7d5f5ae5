/*
 * Immutable holder of three strings for one declared kit; the constructor stores them unchecked,
 * so any of them may be null.
 */
package app.lifecycle;

/**
 * A kit declared in the app's archive: identifier, version and build type as its properties entry
 * gives them.
 */
public final class KitInfo {
    public final String identifier;
    public final String version;
    public final String buildType;

    public KitInfo(String identifier, String version, String buildType) {
        this.identifier = identifier;
        this.version = version;
        this.buildType = buildType;
    }
}
