package answers;

/**
 * Decides whether an event is sent.
 */
public interface ReportListener {
    boolean shouldSend(AnswersEvent event);
}
