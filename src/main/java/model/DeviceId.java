package model;

/**
 * Device flags read before a device-bound request.
 */
public final class DeviceId {
    public static int flags;
}
