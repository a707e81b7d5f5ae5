package crash.report;

/**
 * Uploads a crash report request (e is the API key, f the CrashReport); true when the answer
 * needs no retry.
 */
public interface ReportUploader {
    boolean upload(android.support.v4.media.session.q_2 reportRequest);
}
