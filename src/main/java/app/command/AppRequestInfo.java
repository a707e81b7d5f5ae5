/*
 * An immutable bundle of app and device identifiers. It is filled once through the constructor and
 * read field by field when a settings request is built.
 */
package app.command;

/**
 * What a settings request tells the server about the app and the device: sent as headers and as
 * query parameters.
 */
public final class AppRequestInfo {
    public final String apiKey;
    public final String deviceModel;
    public final String osBuildVersion;
    public final String osDisplayVersion;
    public final String installationId;
    public final String instanceIdentifier;
    public final String displayVersion;
    public final String buildVersion;
    public final int source;
    public final String iconHash;

    /**
     * Every argument is stored as given, and none is checked for null or empty, so a null argument
     * stays null in its field.
     */
    public AppRequestInfo(String apiKey, String deviceModel, String osBuildVersion, String osDisplayVersion, String installationId, String instanceIdentifier, String displayVersion, String buildVersion, int source, String iconHash) {
        this.apiKey = apiKey;
        this.deviceModel = deviceModel;
        this.osBuildVersion = osBuildVersion;
        this.osDisplayVersion = osDisplayVersion;
        this.installationId = installationId;
        this.instanceIdentifier = instanceIdentifier;
        this.displayVersion = displayVersion;
        this.buildVersion = buildVersion;
        this.source = source;
        this.iconHash = iconHash;
    }
}
