/*
 * Result of an update check, as filled by AccountTask.readUpdate.
 */
package app.network;

public final class UpdateInfo {
    public boolean updated;
    public String lastUpdate;
    public String errorCode;
}
