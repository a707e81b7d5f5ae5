/*
 * Queues every event step on one scheduled executor, so event handling runs off the caller's
 * thread, and switches between a no-op and itself through the volatile processor field. Events go
 * from submitEvent into EventRunnable steps. onEvent appends them through files() to the events
 * file, flush and the scheduled roll-over close the current file, and sendPendingFiles uploads the
 * closed files. filesManager is opened lazily and shared by every step. Nothing is uploaded until
 * onSettings has built spiCall.
 */
package answers;

import app.bluetooth.ChannelManager;
import app.lifecycle.FabricDefaults;
import app.command.AnalyticsSettings;
import app.common.CommonUtils;
import app.lifecycle.Fabric;
import app.lifecycle.Kit;
import app.lifecycle.PrefixedContext;
import app.settings.AppSettings;

import app.lifecycle.KitHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs all event work on one executor. processor handles the events: disabled (a no-op) until
 * EventRunnable 2 enables it, then this handler itself, which writes each event to the events file,
 * rolls the file over when it is full or the flush interval from the settings passes, and sends
 * the rolled-over files to the analytics endpoint.
 */
public final class AnswersEventsHandler implements SessionEventsHandler {
    public final Kit kit;
    public final PrefixedContext context;
    public final KitHelper filesProvider;
    public final ChannelManager metadataCollector;
    public final FabricDefaults requestFactory;
    public final ScheduledExecutorService executor;
    public final EventsSerializer serializer;
    /**
     * flush compares processor with this very instance by identity, so disabling must set
     * processor back to this field, as EventRunnable step 0 does.
     */
    public final FabricDefaults disabled = new FabricDefaults();
    /**
     * volatile so that a swap made by one step is seen by the steps after it, whatever thread they
     * run on.
     */
    public volatile SessionEventsHandler processor;
    public SessionEventFileManager filesManager;
    public AnalyticsSpiCall spiCall;
    public ScheduledFuture rolloverFuture;

    public AnswersEventsHandler(Kit kit, PrefixedContext context, KitHelper filesProvider, ChannelManager metadataCollector, FabricDefaults requestFactory, ScheduledExecutorService executor, EventsSerializer serializer) {
        this.kit = kit;
        this.context = context;
        this.filesProvider = filesProvider;
        this.metadataCollector = metadataCollector;
        this.requestFactory = requestFactory;
        this.executor = executor;
        this.serializer = serializer;
        // Events submitted before EventRunnable 2 runs reach the disabled processor, not the
        // events file.
        this.processor = disabled;
    }

    /**
     * Queues the work on the executor; a refused submission is logged and dropped.
     */
    public void execute(Runnable runnable) {
        try {
            // The returned Future is dropped, so an exception thrown inside the task is not seen
            // here; EventRunnable catches and logs its own.
            executor.submit(runnable);
        } catch (Exception e) {
            Fabric.getLogger().logError("Answers");
        }
    }

    /**
     * Hands the event to the processor on the executor (no caller waits for it: sync is always
     * false); flush rolls the events file over afterwards so the event goes out with the next send.
     */
    public void submitEvent(SessionEventBuilder builder, boolean sync, boolean flush) {
        // Both steps go on the same executor, and the flush is queued after the event write.
        execute(new EventRunnable(this, 4, builder));
        if (flush) {
            execute(new EventRunnable(this, 3));
        }
    }

    /**
     * The events files, opened on first use; this handler is told of each roll-over.
     */
    public SessionEventFileManager files() throws IOException {
        if (filesManager == null) {
            // The first call opens the files and registers this handler, and later calls reuse the
            // same manager; if the open throws, filesManager stays null and the next call tries
            // again.
            filesManager = filesProvider.openEventFiles(requestFactory);
            filesManager.listeners.add(this);
        }
        return filesManager;
    }

    @Override
    public void onStart() {
        Fabric.getLogger().isLoggable(Log.DEBUG, "Answers");
    }

    /**
     * Takes the file size limit and the endpoint from the settings and rolls the events file over
     * every flush interval.
     */
    @Override
    public void onSettings(AnalyticsSettings settings, String eventsEndpoint) {
        try {
            // If opening the files fails, the endpoint and the roll-over schedule below are still
            // set up.
            files().settings = settings;
        } catch (IOException e) {
            Fabric.getLogger().logError("Answers");
        }
        // Each settings update replaces the call; sendPendingFiles reads spiCall once into a
        // local, so a replacement made mid-send is not seen by that send.
        spiCall = new AnalyticsSpiCall(kit, eventsEndpoint, settings.url, requestFactory, FabricDefaults.getApiKey(context));
        if (rolloverFuture != null) {
            // cancel(false) lets a roll-over that is already running finish; without it, each
            // settings update would add another periodic roll-over.
            rolloverFuture.cancel(false);
        }
        // A value of 0 or less schedules nothing, since scheduleAtFixedRate refuses a period that
        // is not positive; for example, 600 rolls over every 600 s, the first time 600 s from now.
        if (settings.flushIntervalSecs > 0) {
            rolloverFuture = executor.scheduleAtFixedRate(new EventRunnable(this, 3), settings.flushIntervalSecs, settings.flushIntervalSecs, TimeUnit.SECONDS);
        }
    }

    /**
     * Writes the event, with the app and device it comes from, to the events file.
     */
    @Override
    public void onEvent(SessionEventBuilder builder) {
        try {
            // Client info is built afresh for each event written.
            files().writeEvent(new AnswersEvent(metadataCollector.buildClientInfo(), builder.timestamp, builder.type, builder.details, builder.customAttributes));
        } catch (IOException e) {
            Fabric.getLogger().logError("Answers");
        }
    }

    /**
     * After a crash the events so far are rolled over, so they are sent next time.
     */
    @Override
    public void onCrash() {
        flush();
    }

    @Override
    public void onStop() {
        // Only the periodic roll-over stops; filesManager and spiCall stay as they are.
        if (rolloverFuture != null) {
            rolloverFuture.cancel(false);
            rolloverFuture = null;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Rolls the events file over for sending; nothing while event handling is disabled.
     */
    public void flush() {
        // While the disabled instance is set, roll-overs from the schedule, from submitEvent and
        // from onCrash do nothing.
        if (processor == disabled) {
            return;
        }
        try {
            files().rollFileOver();
        } catch (IOException e) {
            Fabric.getLogger().logError("Answers");
        }
    }

    /**
     * Uploads each file waiting to be sent and deletes the ones the server accepted. Nothing is
     * sent before the settings gave an endpoint.
     */
    public void sendPendingFiles() throws IOException {
        AnalyticsSpiCall call = spiCall;
        if (call == null) {
            return;
        }
        // An IOException from files() ends the whole send and reaches the step that called it;
        // each file gets its own request, so a failure on one file still lets the rest be tried.
        for (Object pending : files().getPendingFiles()) {
            File file = (File) pending;
            try {
                AppSettings request = call.createRequest(Collections.emptyMap());
                request.setHeader("X-CRASHLYTICS-API-KEY", call.apiKey);
                request.addFilePart("session_analytics_file", file.getName(), "application/octet-stream", file);
                // Only result code 0 deletes the file; any other status leaves it pending for the
                // next send.
                if (CommonUtils.toResultCode(request.getStatusCode()) == 0) {
                    file.delete();
                }
            } catch (RuntimeException e) {
                // The file stays for the next send.
                Fabric.getLogger().logError("Answers");
            }
        }
    }
}
