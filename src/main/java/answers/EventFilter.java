/*
 * Single-method predicate: a true result lets the given event through.
 */
package answers;

/**
 * Decides whether an event is sent.
 */
public interface EventFilter {
    boolean shouldSend(AnswersEvent event);
}
