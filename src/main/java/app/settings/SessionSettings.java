/*
 * Mutable pair of int limits; nothing here sets them, so both start at 0.
 */
package app.settings;

/**
 * The "session" part of the settings: how many custom exception events a session keeps and how
 * many complete sessions are kept.
 */
public final class SessionSettings {
    public int maxCustomExceptionEvents;
    public int maxCompleteSessionsCount;
}
