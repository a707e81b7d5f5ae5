/*
 * Talks to a Crashlytics backend in two ways: it fetches app settings as JSON and uploads crash
 * reports as multipart posts. requestSettings builds query parameters with buildAppParams and
 * creates the request with the inherited createRequest. It then adds headers through
 * applyAppHeaders and passes the request to parseResponse, which finishes any pending body, reads
 * the reply and parses it as JSON. upload chooses one of two multipart layouts from the
 * requestType fixed at construction. It reports success when CommonUtils.toResultCode maps the
 * HTTP status to 0.
 */
package app.command;

import app.lifecycle.FabricDefaults;
import app.common.AbstractSpiCall;
import app.common.CommonUtils;
import app.lifecycle.Fabric;
import app.lifecycle.Kit;
import app.network.RequestBody;
import app.network.StreamCopier;
import app.settings.AppSettings;
import crash.report.CrashReport;
import crash.report.ReportUploader;
import app.lifecycle.KitHelper;
import android.util.Log;
import io.fabric.sdk.android.services.network.HttpRequest$HttpRequestException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class CrashlyticsHttpClient extends AbstractSpiCall implements SettingsSource, ReportUploader {
    /**
     * Selects the upload layout: 1 sends files under report[...] field names, and any other value
     * sends them under fixed per-file part names.
     */
    public final int requestType;

    private static final String HEADER_CLIENT_TYPE = "X-CRASHLYTICS-API-CLIENT-TYPE";
    private static final String HEADER_CLIENT_VERSION = "X-CRASHLYTICS-API-CLIENT-VERSION";
    private static final String HEADER_API_KEY = "X-CRASHLYTICS-API-KEY";

    private static final String HEADER_DEVICE_MODEL = "X-CRASHLYTICS-DEVICE-MODEL";
    private static final String HEADER_OS_BUILD_VERSION = "X-CRASHLYTICS-OS-BUILD-VERSION";
    private static final String HEADER_OS_DISPLAY_VERSION = "X-CRASHLYTICS-OS-DISPLAY-VERSION";
    private static final String HEADER_INSTALLATION_ID = "X-CRASHLYTICS-INSTALLATION-ID";

    /**
     * Value of the client type header, which both settings requests and report uploads send.
     */
    private static final String HEADER_ANDROID_CLIENT_TYPE = "android";

    /**
     * Query parameter keys that buildAppParams writes into the settings request.
     */
    private static final String BUILD_VERSION_PARAM = "build_version";
    private static final String DISPLAY_VERSION_PARAM = "display_version";
    private static final String SOURCE_PARAM = "source";
    private static final String ICON_HASH = "icon_hash";
    private static final String INSTANCE_PARAM = "instance";

    public CrashlyticsHttpClient(Kit kit, String protocolAndHost, String url, FabricDefaults requestFactory, int method, int requestType) {
        super(kit, protocolAndHost, url, requestFactory, method);
        this.requestType = requestType;
    }

    /**
     * Returns the parsed settings JSON, or null when the request throws HttpRequestException or
     * parseResponse rejects the status or body. Other exceptions reach the caller, and
     * SettingsController.loadSettings catches them. The finally block touches the request only if
     * createRequest succeeded; otherwise httpRequest is still null.
     */
    public JSONObject requestSettings(AppRequestInfo requestInfo) {
        JSONObject responseJson;
        AppSettings httpRequest = null;
        try {
            final Map<String, String> queryParams = buildAppParams(requestInfo);

            httpRequest = createRequest(queryParams);
            applyAppHeaders(httpRequest, requestInfo);

            Fabric.getLogger()
                .isLoggable(Log.DEBUG, "Fabric");
            final FabricDefaults logger = Fabric.getLogger();
            queryParams.toString();
            logger.isLoggable(Log.DEBUG, "Fabric");

            responseJson = parseResponse(httpRequest);
        } catch (HttpRequest$HttpRequestException e) {
            // A failed request becomes a null result, so SettingsController falls back to its
            // cache instead of failing.
            Fabric.getLogger().logError("Fabric");
            responseJson = null;
        } finally {

            if (httpRequest != null) {
                final FabricDefaults logger = Fabric.getLogger();
                httpRequest.getHeader("X-REQUEST-ID");
                logger.isLoggable(Log.DEBUG, "Fabric");
            }
        }
        return responseJson;
    }


    /**
     * A null value leaves the header unset rather than passing null to setHeader; an empty string
     * is still sent.
     */
    public static void putHeaderIfPresent(AppSettings httpRequest, String key, String value) {
        if (value != null) {
            httpRequest.setHeader(key, value);
        }
    }

    /**
     * Build and display versions are always put, even when null, and the integer source is
     * stringified, so 3 becomes "3". The icon hash is added only when it is non-null. The instance
     * identifier is added only when CommonUtils.isNullOrEmpty rejects it.
     */
    public static HashMap buildAppParams(AppRequestInfo requestInfo) {
        final HashMap params = new HashMap();
        params.put(BUILD_VERSION_PARAM, requestInfo.buildVersion);
        params.put(DISPLAY_VERSION_PARAM, requestInfo.displayVersion);
        params.put(SOURCE_PARAM, Integer.toString(requestInfo.source));

        if (requestInfo.iconHash != null) {
            params.put(ICON_HASH, requestInfo.iconHash);
        }

        final String instanceId = requestInfo.instanceIdentifier;
        if (!CommonUtils.isNullOrEmpty(instanceId)) {
            params.put(INSTANCE_PARAM, instanceId);
        }

        return params;
    }

    /**
     * Reads the response body and parses it as JSON.
     *
     * @param httpRequest the request to read
     * @return the parsed JSON object, or null on a non-2xx status or an unparsable body
     */
    public JSONObject parseResponse(AppSettings httpRequest) {
        final int statusCode = httpRequest.getStatusCode();
        Fabric.getLogger()
                .isLoggable(Log.DEBUG, "Fabric");
        JSONObject responseJson = null;
        // Only 200, 201, 202 and 203 count as success; any other status, 204 included, logs an
        // error and returns null.
        if (statusCode == HttpURLConnection.HTTP_OK
                || statusCode == HttpURLConnection.HTTP_CREATED
                || statusCode == HttpURLConnection.HTTP_ACCEPTED
                || statusCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
            final String charset = AppSettings.getCharset(httpRequest.getHeader("Content-Type"));
            try {
                // Any request body still open must be finished before the response is read.
                // Clearing output afterwards means the body is not finished a second time.
                final RequestBody output = (RequestBody) httpRequest.output;
                if (output != null) {
                    // close the multipart body before reading the response
                    if (httpRequest.multipart) {
                        output.write("\r\n--00content0boundary00--\r\n");
                    }
                    // A failed close is ignored so the response can still be read, whereas a
                    // failed boundary write is rethrown as HttpRequestException.
                    try {
                        ((RequestBody) httpRequest.output).close();
                    } catch (IOException ignored) {
                    }
                    httpRequest.output = null;
                }
            } catch (IOException e) {
                throw new HttpRequest$HttpRequestException(e);
            }
            // Content-Length presizes the buffer, so a length of 512 allocates 512 bytes up front.
            // A missing header yields -1 and a default buffer that grows as needed.
            final int contentLength = httpRequest.getConnection().getHeaderFieldInt("Content-Length", -1);
            final ByteArrayOutputStream stream;
            if (contentLength > 0) {
                stream = new ByteArrayOutputStream(contentLength);
            } else {
                stream = new ByteArrayOutputStream();
            }
            final String body;
            try {
                // StreamCopier moves the buffered response stream into the byte buffer before it
                // is decoded.
                final BufferedInputStream input = httpRequest.buffer();
                new StreamCopier(httpRequest, input, input, stream).call();
                // Decodes as UTF-8 when the Content-Type header gives no charset or an empty one.
                body = stream.toString(charset == null || charset.length() <= 0 ? "UTF-8" : charset);
            } catch (IOException e) {
                throw new HttpRequest$HttpRequestException(e);
            }
            // A body that is not a JSON object is only logged, leaving responseJson null rather
            // than throwing to the caller.
            try {
                responseJson = new JSONObject(body);
            } catch (Exception e) {
                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "Fabric");
                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "Fabric");
            }
        } else {
            Fabric.getLogger()
                    .logError("Fabric");
        }
        return responseJson;
    }

    /**
     * Client type and Accept always carry values. The kit version and each request-info field
     * become headers only when they are non-null.
     */
    public void applyAppHeaders(
            AppSettings httpRequest,
            AppRequestInfo requestInfo) {
        putHeaderIfPresent(httpRequest, HEADER_API_KEY, requestInfo.apiKey);
        putHeaderIfPresent(httpRequest, HEADER_CLIENT_TYPE, HEADER_ANDROID_CLIENT_TYPE);
        putHeaderIfPresent(httpRequest, HEADER_CLIENT_VERSION, kit.getVersion());
        putHeaderIfPresent(httpRequest, "Accept", "application/json");
        putHeaderIfPresent(httpRequest, HEADER_DEVICE_MODEL, requestInfo.deviceModel);
        putHeaderIfPresent(httpRequest, HEADER_OS_BUILD_VERSION, requestInfo.osBuildVersion);
        putHeaderIfPresent(httpRequest, HEADER_OS_DISPLAY_VERSION, requestInfo.osDisplayVersion);
        putHeaderIfPresent(httpRequest, HEADER_INSTALLATION_ID, requestInfo.installationId);
    }

    /**
     * Both branches take the API key from reportRequest.first and the CrashReport from
     * reportRequest.second. The status code is read only after every field and file part has been
     * added, and true is returned only when toResultCode gives 0.
     */
    @Override
    public boolean upload(KitHelper reportRequest) {
        switch (requestType) {
            case 1: {
                final AppSettings httpRequest = createRequest(Collections.emptyMap());
                httpRequest.setHeader(HEADER_API_KEY, (String) reportRequest.first);
                httpRequest.setHeader(HEADER_CLIENT_TYPE, HEADER_ANDROID_CLIENT_TYPE);
                httpRequest.setHeader(HEADER_CLIENT_VERSION, kit.getVersion());
                final CrashReport report = (CrashReport) reportRequest.second;

                // Report-specific headers are added on top of the three fixed ones set just above.
                for (Map.Entry entry : (Set<Map.Entry>) report.getCustomHeaders().entrySet()) {
                    httpRequest.setHeader((String) entry.getKey(), (String) entry.getValue());
                }

                // The report identifier travels as a form field alongside the file parts.
                httpRequest.setField("report[identifier]", report.getIdentifier());

                // A single file goes under the plain report[file] field, using report.getFile and
                // getFileName. Otherwise each file gets an indexed field, so three files become
                // report[file0], report[file1] and report[file2]. With zero files, no file parts
                // are added at all.
                if (report.getFiles().length == 1) {
                    final FabricDefaults logger = Fabric.getLogger();
                    report.getFileName();
                    report.getIdentifier();
                    logger.isLoggable(Log.DEBUG, "CrashlyticsCore");
                    httpRequest.addFilePart("report[file]", report.getFileName(),
                            "application/octet-stream", report.getFile());
                } else {
                    int fileIndex = 0;
                    final File[] files = report.getFiles();
                    final int fileCount = files.length;
                    int i = 0;
                    while (i < fileCount) {
                        final File file = files[i];
                        final FabricDefaults logger = Fabric.getLogger();
                        file.getName();
                        report.getIdentifier();
                        logger.isLoggable(Log.DEBUG, "CrashlyticsCore");
                        httpRequest.addFilePart("report[file" + fileIndex + "]", file.getName(),
                                "application/octet-stream", file);
                        fileIndex++;
                        i++;
                    }
                }

                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "CrashlyticsCore");
                final int statusCode = httpRequest.getStatusCode();

                final FabricDefaults logger = Fabric.getLogger();
                httpRequest.getHeader("X-REQUEST-ID");
                logger.isLoggable(Log.DEBUG, "CrashlyticsCore");

                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "CrashlyticsCore");

                boolean success = CommonUtils.toResultCode(statusCode) == 0;
                return success;
            }
            // Files are matched by exact name against ten fixed names and each is sent under its
            // own part name. A file whose name matches none of them is left out of the upload.
            default: {

                final AppSettings httpRequest = createRequest(Collections.emptyMap());
                final Kit kit = this.kit;
                // The User-Agent carries the kit version, so version 2.0 gives "Crashlytics
                // Android SDK/2.0".
                httpRequest.setHeader("User-Agent", "Crashlytics Android SDK/".concat(kit.getVersion()));
                httpRequest.setHeader(HEADER_CLIENT_TYPE, HEADER_ANDROID_CLIENT_TYPE);
                httpRequest.setHeader(HEADER_CLIENT_VERSION, kit.getVersion());
                httpRequest.setHeader(HEADER_API_KEY, (String) reportRequest.first);

                final CrashReport report = (CrashReport) reportRequest.second;
                // This layout sends the identifier as report_id instead of report[identifier].
                httpRequest.setField("report_id", report.getIdentifier());
                for (File file : report.getFiles()) {
                    if (file.getName().equals("minidump")) {
                        httpRequest
                                .addFilePart("minidump_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("metadata")) {
                        httpRequest.addFilePart("crash_meta_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("binaryImages")) {
                        httpRequest
                                .addFilePart("binary_images_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("session")) {
                        httpRequest
                                .addFilePart("session_meta_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("app")) {
                        httpRequest.addFilePart("app_meta_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("device")) {
                        httpRequest
                                .addFilePart("device_meta_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("os")) {
                        httpRequest.addFilePart("os_meta_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("user")) {
                        httpRequest.addFilePart("user_meta_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("logs")) {
                        httpRequest.addFilePart("logs_file", file.getName(), "application/octet-stream", file);
                    } else if (file.getName().equals("keys")) {
                        httpRequest.addFilePart("keys_file", file.getName(), "application/octet-stream", file);
                    }
                }

                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "CrashlyticsCore");
                final int statusCode = httpRequest.getStatusCode();
                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "CrashlyticsCore");

                boolean success = CommonUtils.toResultCode(statusCode) == 0;
                return success;
            }
        }
    }
}
