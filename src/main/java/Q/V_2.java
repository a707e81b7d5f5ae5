package Q;

/**
 * Gives a version string, or null when it has none.
 */
public interface V_2 {
    String d();
}
