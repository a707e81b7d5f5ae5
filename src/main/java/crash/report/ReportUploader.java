/*
 * Keeps the sending of a report apart from its caller, which uses the result to decide whether to
 * keep the report for another attempt.
 */
package crash.report;

/**
 * Uploads a crash report request (first is the API key, second the CrashReport); true when the answer
 * needs no retry.
 */
public interface ReportUploader {
    boolean upload(app.lifecycle.KitHelper reportRequest);
}
