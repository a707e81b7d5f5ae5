/*
 * Callbacks an events handler implements: session start and stop, settings with an events
 * endpoint, single events, crashes, and an enabled check.
 */
package answers;

import app.command.AnalyticsSettings;

public interface SessionEventsHandler {
    void onStart();

    void onSettings(AnalyticsSettings settings, String eventsEndpoint);

    void onEvent(SessionEventBuilder sessioneventbuilder);

    void onCrash();

    void onStop();

    boolean isEnabled();

}
