/*
 * Lets the crash reporter keep a log without depending on how or where that log is stored.
 */
package crash.report;

/**
 * A store for the crash log: lines written with their time, read back whole, closed and deleted.
 */
public interface CrashLogStore {
    void closeLog();

    ByteString readLog();

    void writeLog(String message, long timestamp);

    void deleteLog();
}
