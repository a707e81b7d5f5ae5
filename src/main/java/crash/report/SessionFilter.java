package crash.report;

/**
 * Predicate over sessions: accept returns true for each session that passes.
 */
public interface SessionFilter {
    boolean accept(app.lifecycle.KitHelper session);
}
