package crash.report;

/**
 * Predicate over sessions: accept returns true for each session that passes.
 */
public interface SessionFilter {
    boolean accept(android.support.v4.media.session.q_2 session);
}
