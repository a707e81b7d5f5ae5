package crash.report;

/**
 * Default values of crash report fields.
 */
public final class ProtoDefaults {
    /** The empty byte field. */
    public static final ByteString DEFAULT = new ByteString(new byte[0]);
}
