package io.fabric.sdk.android.services.network;

import java.io.IOException;

/**
 * Stand-in for Fabric's HttpRequest.HttpRequestException (io.fabric.sdk.android:fabric, not on
 * Maven Central): an IOException of an HTTP request, rethrown unchecked; getCause gives it back.
 */
public class HttpRequest$HttpRequestException extends RuntimeException {

    public HttpRequest$HttpRequestException(IOException cause) {
        super(cause);
    }

    @Override
    public IOException getCause() {
        return (IOException) super.getCause();
    }
}
