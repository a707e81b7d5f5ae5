/*
 * Immutable holder of the identifiers an event is stamped with, all set once in the constructor
 * and read through public final fields.
 */
package answers;

/**
 * The app, device and run an event comes from.
 */
public final class ClientInfo {
    public final String appBundleId;
    public final String executionId;
    public final String installationId;
    /**
     * A boxed Boolean, so it can be null; toString then prints it as null.
     */
    public final Boolean limitAdTrackingEnabled;
    public final String betaDeviceToken;
    public final String buildId;
    public final String osVersion;
    public final String deviceModel;
    public final String appVersionCode;
    public final String appVersionName;

    public ClientInfo(String appBundleId, String executionId, String installationId, Boolean limitAdTrackingEnabled, String betaDeviceToken, String buildId, String osVersion, String deviceModel, String appVersionCode, String appVersionName) {
        this.appBundleId = appBundleId;
        this.executionId = executionId;
        this.installationId = installationId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        this.betaDeviceToken = betaDeviceToken;
        this.buildId = buildId;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
    }

    @Override
    public String toString() {
        // Lists every field as name=value pairs in declaration order, separated by commas. Null
        // fields print as the text null, since string concatenation accepts them without throwing.
        return "appBundleId=" + appBundleId + ", executionId=" + executionId + ", installationId=" + installationId
                + ", limitAdTrackingEnabled=" + limitAdTrackingEnabled + ", betaDeviceToken=" + betaDeviceToken + ", buildId=" + buildId
                + ", osVersion=" + osVersion + ", deviceModel=" + deviceModel + ", appVersionCode=" + appVersionCode
                + ", appVersionName=" + appVersionName;
    }
}
