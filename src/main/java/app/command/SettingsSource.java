/*
 * A single-method contract that turns request details into a settings JSON object.
 */
package app.command;

import org.json.JSONObject;

/**
 * Fetches the settings JSON for the app; null when there is none.
 */
public interface SettingsSource {
    JSONObject requestSettings(AppRequestInfo requestInfo);
}
