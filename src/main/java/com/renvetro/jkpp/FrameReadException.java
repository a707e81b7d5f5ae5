package com.renvetro.jkpp;

import java.io.IOException;

/**
 * A frame that could not be read as sent. The frame reader reports it as error 5 and keeps
 * reading; any other IOException ends the link.
 */
public class FrameReadException extends IOException {
}
