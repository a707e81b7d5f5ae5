/*
 * A FrameReadException subtype, so the receive loop reports it as error 5.
 */
package app.bluetooth;

import com.renvetro.jkpp.FrameReadException;

public final class FrameSizeException extends FrameReadException {}
