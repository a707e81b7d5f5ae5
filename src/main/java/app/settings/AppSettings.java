/*
 * One mutable class with two uses. The two constructors fill separate fields, so the request
 * methods apply only to objects made with the method-and-URL constructor. For a request,
 * getConnection opens the connection lazily. Headers and multipart parts must be written before
 * anything reads the response, because getHeader, getStatusCode and buffer first call closeOutput,
 * which ends and closes the body so the connection can send. Every IOException is rethrown
 * unchecked.
 */
package app.settings;

import app.network.RequestBody;
import app.network.StreamCopier;

import io.fabric.sdk.android.services.network.HttpRequest$HttpRequestException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Two roles, chosen by the constructor. Built from the settings, it is the "app" part of the
 * settings: the app's status and the URLs to send reports to. Built from a method and a URL, it is
 * one HTTP request: headers and a multipart body are set first, and the first call that needs the
 * response sends it. IO failures come out as HttpRequest$HttpRequestException.
 */
public final class AppSettings {
    /**
     * Used both in the Content-Type header set by startPart and in every delimiter line, so
     * changing it changes both together.
     */
    public static final String BOUNDARY = "00content0boundary00";

    public String status;
    public String url;
    public String reportsUrl;
    public String ndkReportsUrl;
    public boolean updateRequired;

    public int method;
    public HttpURLConnection connection;
    /**
     * Declared as Object, but this class assigns it only a RequestBody or null: null before the
     * first part, and null again after closeOutput.
     */
    public Object output;
    /**
     * Becomes true at the first part and is not reset in this class. Once true, later parts start
     * with a CRLF before their delimiter, and closeOutput adds the closing delimiter.
     */
    public boolean multipart;

    public AppSettings(String status, String url, String reportsUrl, String ndkReportsUrl, boolean updateRequired) {
        this.status = status;
        this.url = url;
        this.reportsUrl = reportsUrl;
        this.ndkReportsUrl = ndkReportsUrl;
        this.updateRequired = updateRequired;
    }

    /**
     * A request; method 2 is POST, 3 PUT, 4 DELETE and any other GET. Each query parameter is
     * URL-encoded and appended to the URL.
     */
    public AppSettings(int method, String url, Map queryParams) {
        this.method = method;
        StringBuilder builder = new StringBuilder(url);
        if (queryParams != null && !queryParams.isEmpty()) {
            builder.append(url.indexOf('?') < 0 ? '?' : '&');
            Iterator iterator = queryParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                builder.append(encode(String.valueOf(entry.getKey()))).append('=').append(encode(String.valueOf(entry.getValue())));
                if (iterator.hasNext()) {
                    builder.append('&');
                }
            }
        }
        this.url = builder.toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is supported on every Java platform, so the catch only turns the checked
            // exception into the unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new HttpRequest$HttpRequestException(e);
        }
    }

    /**
     * The connection, opened on first use.
     */
    public HttpURLConnection getConnection() {
        if (connection == null) {
            try {
                // The URL is first parsed here, not in the constructor. A malformed url throws
                // MalformedURLException, an IOException, which is wrapped like any other failure
                // to open.
                connection = (HttpURLConnection) new URL(url).openConnection();
                switch (method) {
                    case 2:
                        connection.setRequestMethod("POST");
                        break;
                    case 3:
                        connection.setRequestMethod("PUT");
                        break;
                    case 4:
                        connection.setRequestMethod("DELETE");
                        break;
                    default:
                        connection.setRequestMethod("GET");
                        break;
                }
            } catch (IOException e) {
                throw new HttpRequest$HttpRequestException(e);
            }
        }
        return connection;
    }

    public void setHeader(String name, String value) {
        // Must run before the request is sent or the first part starts, since HttpURLConnection
        // rejects request properties once it is connected.
        getConnection().setRequestProperty(name, value);
    }

    /**
     * A response header; sends the request first if it has not gone yet.
     */
    public String getHeader(String name) {
        closeOutput();
        return getConnection().getHeaderField(name);
    }

    /**
     * The response status; sends the request first if it has not gone yet.
     */
    public int getStatusCode() {
        try {
            closeOutput();
            // getResponseCode returns -1 when the response is not valid HTTP. buffer then reads
            // the normal input stream, since -1 is below 400.
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequest$HttpRequestException(e);
        }
    }

    /**
     * The charset parameter of a Content-Type value, without quotes; null when there is none.
     */
    public static String getCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        // Example: "text/html; Charset=\"utf-8\"" gives utf-8, because the prefix match ignores
        // case and the surrounding quotes are stripped. "charset=" with nothing after it gives
        // null, and the first charset parameter wins.
        for (String part : contentType.split(";")) {
            String param = part.trim();
            if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                String value = param.substring(8).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value.length() > 0 ? value : null;
            }
        }
        return null;
    }

    /**
     * The response body, buffered; the error body for a status of 400 or more.
     */
    public BufferedInputStream buffer() {
        InputStream stream;
        try {
            // Statuses from 400 up, e.g. 404, read the error stream; lower ones, e.g. 200 or 304,
            // read the normal input stream.
            stream = getStatusCode() < HttpURLConnection.HTTP_BAD_REQUEST ? getConnection().getInputStream() : getConnection().getErrorStream();
        } catch (IOException e) {
            throw new HttpRequest$HttpRequestException(e);
        }
        // getErrorStream returns null when the server sent no error body. An empty stream stands
        // in, so this method always returns a readable stream.
        if (stream == null) {
            stream = new java.io.ByteArrayInputStream(new byte[0]);
        }
        return new BufferedInputStream(stream, 8192);
    }

    /**
     * A text field of the multipart body.
     */
    public void setField(String name, String value) {
        try {
            startPart(name, null, null);
            ((RequestBody) output).write(value);
        } catch (IOException e) {
            throw new HttpRequest$HttpRequestException(e);
        }
    }

    /**
     * A file part of the multipart body.
     */
    public void addFilePart(String name, String fileName, String contentType, File file) {
        try {
            startPart(name, fileName, contentType);
            // The copier closes this file stream but not the body, so more parts can follow, and
            // its return value is ignored. A missing file throws FileNotFoundException, which is
            // wrapped like other IO errors.
            InputStream in = new FileInputStream(file);
            new StreamCopier(this, in, in, (RequestBody) output).call();
        } catch (IOException e) {
            throw new HttpRequest$HttpRequestException(e);
        }
    }

    /**
     * Opens the body on the first part and writes the boundary and the headers of the part.
     */
    private void startPart(String name, String fileName, String contentType) throws IOException {
        RequestBody body = (RequestBody) output;
        if (!multipart) {
            multipart = true;
            HttpURLConnection conn = getConnection();
            // getOutputStream connects, so no further headers can be set once the first part
            // starts; the multipart Content-Type is therefore set just before it.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setDoOutput(true);
            body = new RequestBody(conn.getOutputStream(), "UTF-8", 8192);
            output = body;
            // The first delimiter has no leading CRLF. Every later one starts with a CRLF, which
            // ends the previous part's content.
            body.write("--" + BOUNDARY + "\r\n");
        } else {
            body.write("\r\n--" + BOUNDARY + "\r\n");
        }
        // Example: name file and fileName a.txt give form-data; name="file"; filename="a.txt".
        // Names are written exactly as given.
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name);
        if (fileName != null) {
            disposition.append("\"; filename=\"").append(fileName);
        }
        disposition.append('"');
        body.write("Content-Disposition: " + disposition + "\r\n");
        if (contentType != null) {
            body.write("Content-Type: " + contentType + "\r\n");
        }
        body.write("\r\n");
    }

    /**
     * Ends a multipart body with its closing boundary and closes it, so the request can go.
     */
    private void closeOutput() {
        RequestBody body = (RequestBody) output;
        if (body == null) {
            return;
        }
        // output is cleared before writing, so a second call returns at once, even when this one
        // threw.
        output = null;
        try {
            if (multipart) {
                body.write("\r\n--" + BOUNDARY + "--\r\n");
            }
            // Closing flushes the buffered body and closes the connection's output stream; after
            // that the response can be read.
            body.close();
        } catch (IOException e) {
            throw new HttpRequest$HttpRequestException(e);
        }
    }
}
