/*
 * Stores analytics events as JSON records in a queue file. When that file would grow past a flush
 * limit, it is rolled into a gzip-compressed batch file. writeEvent serializes an event, rolls the
 * file over first if adding the event would exceed the limit, and then appends it. rollFileOver
 * compresses the working file into a new ".tap" file in the batch directory, opens a new QueueFile
 * at the old path, and queues task 1 on each registered handler. In fileStore, data is the open
 * QueueFile, settings is the working file and extra is the batch directory.
 */
package answers;

import app.bluetooth.ChannelRepository;
import app.lifecycle.FabricDefaults;
import app.command.AnalyticsSettings;
import app.common.CommonUtils;
import app.common.QueueFile;
import app.lifecycle.Fabric;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionEventFileManager {

    public final Context context;
    public final FabricDefaults logger;
    public final ChannelRepository fileStore;

    /**
     * Handlers notified after each rollover attempt. Copy-on-write lets the list be iterated while
     * others add to it.
     */
    public final CopyOnWriteArrayList listeners;
    /**
     * While this is null, writeEvent uses the 8000-byte default limit.
     */
    public AnalyticsSettings settings;

    public final int maxEvents;
    public final FabricDefaults kit;

    public SessionEventFileManager(Context context, FabricDefaults logger, FabricDefaults kit, ChannelRepository fileStore) {
        listeners = new CopyOnWriteArrayList();
        // Keeps the application context rather than the one passed in, so a shorter-lived context
        // is not retained.
        this.context = context.getApplicationContext();
        this.logger = logger;
        this.fileStore = fileStore;
        this.kit = kit;
        System.currentTimeMillis();
        maxEvents = 100;
    }

    public final ArrayList getPendingFiles() {
        ArrayList list = new ArrayList();
        // listFiles gives no particular order, so which file is returned is not fixed.
        File[] files = ((File) fileStore.extra).listFiles();
        for (File file : files) {
            list.add(file);
            // at most one file is collected
            if (list.size() >= 1) {
                break;
            }
        }
        return list;
    }

    /**
     * Returns true only when the working file held data and was compressed into a new batch file.
     * The listeners below are notified in both cases.
     */
    public final boolean rollFileOver() throws IOException {
        boolean rolledOver = true;
        {
            // An empty queue means there is nothing to batch, so no file is created.
            boolean empty = ((QueueFile) fileStore.data).isEmpty();
            if (empty) {
                rolledOver = false;
            }
        }
        if (rolledOver) {
            // roll over file
            String id = UUID.randomUUID().toString();
            kit.getClass();
            // The name combines a random UUID and the current time in milliseconds, for example
            // sa_<uuid>_<millis>.tap, so batch names do not collide.
            String filename = "sa_" + id + "_" + System.currentTimeMillis() + ".tap";
            // copy it
            ((QueueFile) fileStore.data).close();
            File srcFile = (File) fileStore.settings;
            File destFile = new File((File) fileStore.extra, filename);
            FileInputStream srcInputStream = null;
            GZIPOutputStream destOutputStream = null;
            try
            {
                srcInputStream = new FileInputStream(srcFile);
                destOutputStream = new GZIPOutputStream(new FileOutputStream(destFile));
                byte buffer[] = new byte[1024];
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of file, and
                // each chunk is compressed through the gzip stream.
                for (int count = 0; (count = srcInputStream.read(buffer)) != -1;)
                {
                    destOutputStream.write(buffer, 0, count);
                }
            }
            catch (IOException e)
            {
                // The working file is kept and opened again, so its events stay queued; the
                // exception still propagates to the caller.
                destFile.delete();
                fileStore.data = new QueueFile(srcFile);
                throw e;
            }
            finally
            {
                // Closing the gzip stream writes its trailer, so the batch file is complete only
                // after this finally block has run.
                CommonUtils.closeQuietly(srcInputStream);
                CommonUtils.closeQuietly(destOutputStream);
            }
            // Deleting the working file before reopening its path drops the events just copied, so
            // they are not batched twice.
            srcFile.delete();
            fileStore.data = new QueueFile(srcFile);
            String message = String.format(Locale.US, "generated new file %s", new Object[] {
                filename
            });
            if (CommonUtils.isDebuggable(context)) {
                if (Fabric.getLogger().isLoggable(Log.INFO, "Fabric")) {
                    Log.println(Log.INFO, "Fabric", message);
                }
            }
            System.currentTimeMillis();
        }
        // end of roll over file

        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            AnswersEventsHandler handler = (AnswersEventsHandler)iterator.next();
            try {
                handler.getClass();
                // Queues task 1 on each handler. An exception from one handler is passed to
                // handleFailure and does not stop the loop.
                handler.execute(new EventRunnable(handler, 1));

            } catch (Exception e) {
                CommonUtils.handleFailure(context);
            }
        }

        return rolledOver;
    }

    /**
     * Throws IOException when building the JSON fails or when a triggered rollover fails; in
     * either case the event is not appended.
     */
    public final void writeEvent(AnswersEvent event)
        throws IOException
    {
        byte eventBytes[];
        {
            try {
                JSONObject jSONObject ;
                {
                    jSONObject = new JSONObject();
                    ClientInfo clientInfo = event.metadata;
                    jSONObject.put("appBundleId", clientInfo.appBundleId);
                    jSONObject.put("executionId", clientInfo.executionId);
                    jSONObject.put("installationId", clientInfo.installationId);
                    jSONObject.put("limitAdTrackingEnabled", clientInfo.limitAdTrackingEnabled);
                    jSONObject.put("betaDeviceToken", clientInfo.betaDeviceToken);
                    jSONObject.put("buildId", clientInfo.buildId);
                    jSONObject.put("osVersion", clientInfo.osVersion);
                    jSONObject.put("deviceModel", clientInfo.deviceModel);
                    jSONObject.put("appVersionCode", clientInfo.appVersionCode);
                    jSONObject.put("appVersionName", clientInfo.appVersionName);
                    jSONObject.put("timestamp", event.timestamp);
                    jSONObject.put("type", event.type.toString());
                    // details and customAttributes are written only when they are non-null.
                    if (event.details != null)
                    {
                        jSONObject.put("details", new JSONObject(event.details));
                    }
                    // In org.json, put with a null value stores nothing under that name, so
                    // customType and predefinedType do not appear in the output.
                    jSONObject.put("customType", null);
                    if (event.customAttributes != null)
                    {
                        jSONObject.put("customAttributes", new JSONObject(event.customAttributes));
                    }
                    jSONObject.put("predefinedType", null);
                }

                String json = jSONObject.toString();
                // The size checked below is the UTF-8 byte length, not the character count.
                eventBytes = json.getBytes("UTF-8");
            }
            catch (JSONException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        int eventSizeInBytes = eventBytes.length;
        // The limit is 8000 bytes until settings is assigned; after that, flushLimit from those
        // settings is used.
        int maxByteSizePerFile = 8000;
        AnalyticsSettings analyticsSettings = settings;
        if (analyticsSettings != null)
        {
            maxByteSizePerFile = analyticsSettings.flushLimit;
        }
        {
            // Counts 4 extra bytes beyond usedBytes. For example, 7990 used plus 4 plus a 10-byte
            // event gives 8004, which is over 8000 and causes a rollover before the append.
            int fileSizeWithLength = ((QueueFile) fileStore.data).usedBytes() + 4;
            if((fileSizeWithLength + eventSizeInBytes) > maxByteSizePerFile) {
                {
                    String message = String.format(Locale.US, "session analytics events file is %d bytes, new event is %d bytes, this is over flush limit of %d, rolling it over", new Object[] {
                            Integer.valueOf(((QueueFile) fileStore.data).usedBytes()), Integer.valueOf(eventSizeInBytes), Integer.valueOf(maxByteSizePerFile)
                    });
                    if (CommonUtils.isDebuggable(context)) {
                        if (Fabric.getLogger().isLoggable(Log.INFO, "Fabric")) {
                            Log.println(Log.INFO, "Fabric", message);
                        }
                    }
                    // After the rollover the event goes into the new queue file. An event that
                    // alone exceeds the limit is still appended, because the size is not checked
                    // again.
                    rollFileOver();
                }
            }
        }
        ((QueueFile) fileStore.data).add(eventBytes);
    }

}
