/*
 * Groups types used across the JKPP link classes. Its nested exception keeps the listener's
 * exception as its cause, where getCause can read it back.
 */
package com.renvetro.jkpp;

/**
 * Names shared by the JKPP link classes.
 */
public final class JKPPComm {

    /**
     * Wraps an exception thrown by an event listener, so it can be reported as error 7 without
     * escaping the dispatcher's thread.
     */
    public static final class JKPPEventHandlerException extends Exception {
        public JKPPEventHandlerException(Exception cause) {
            super(cause);
        }
    }
}
