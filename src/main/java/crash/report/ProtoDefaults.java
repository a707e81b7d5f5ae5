package crash.report;

/**
 * Default values of crash report fields.
 */
public final class ProtoDefaults {
    /** The empty byte field. */
    public static final SettingsProvider DEFAULT = new SettingsProvider(new byte[0]);
}
