/*
 * Enum with a single constant, used as a map key.
 */
package app.session;

/**
 * Keys of the device identifier map that SessionInfo.getIdentifiers returns.
 */
public enum ParamKey {
    FONT_TOKEN
}
