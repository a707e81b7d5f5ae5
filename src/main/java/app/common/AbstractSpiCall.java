/*
 * Stores the kit, the target URL and an int method, and turns them into AppSettings requests, each
 * with its own query parameters.
 */
package app.common;

import app.lifecycle.FabricDefaults;
import app.lifecycle.Kit;
import app.settings.AppSettings;

import java.util.Map;

/**
 * Base of a call to a kit's web service. protocolAndHost, when given, replaces the scheme and host
 * of url, so the same path can be sent to another server.
 */
public abstract class AbstractSpiCall {
    public final Kit kit;
    public final String url;
    public final int method;

    public AbstractSpiCall(Kit kit, String protocolAndHost, String url, FabricDefaults requestFactory, int method) {
        // url is checked before it is rewritten, because a null url would otherwise fail inside
        // replaceFirst.
        if (url == null) {
            throw new IllegalArgumentException("url must not be null.");
        }
        this.kit = kit;
        // The pattern matches a leading http or https scheme and the host, up to the first slash.
        // quoteReplacement keeps a dollar sign or backslash in protocolAndHost literal. A scheme,
        // host and path /p become protocolAndHost followed by /p. A url without that prefix is
        // kept as it is.
        this.url = CommonUtils.isNullOrEmpty(protocolAndHost) ? url : url.replaceFirst("^https?://[^/]+", java.util.regex.Matcher.quoteReplacement(protocolAndHost));
        this.method = method;
    }

    /**
     * A new request to this call's URL with the query parameters added.
     */
    public AppSettings createRequest(Map queryParams) {
        return new AppSettings(method, url, queryParams);
    }
}
