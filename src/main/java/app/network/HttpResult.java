/*
 * Holds the parts of one HTTP exchange (connection, body stream, URL, status, length, headers) and
 * contains no logic.
 */
package app.network;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class HttpResult
{
    public HttpURLConnection connection;
    public int contentLength;
    public InputStream stream;
    public String url;
    public int responseCode;
    public Map<String, List<String>> headers;
}
