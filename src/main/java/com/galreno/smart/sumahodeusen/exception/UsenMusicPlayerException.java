/*
 * Checked exception for the player, created either empty or wrapping a cause.
 */
package com.galreno.smart.sumahodeusen.exception;

public class UsenMusicPlayerException extends Exception {
    public UsenMusicPlayerException() {}

    public UsenMusicPlayerException(Throwable cause) {
        super(cause);
    }
}
