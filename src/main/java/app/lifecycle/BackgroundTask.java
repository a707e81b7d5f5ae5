/*
 * A Callable that runs one of six unrelated jobs, chosen by taskType, and reads payload as the
 * type that job needs. A payload of the wrong type fails with ClassCastException at the cast. Type
 * 0 merges kit records from an archive. Type 1 probes billing API levels and drives a
 * BillingServiceConnection's state and setup callback. Types 2 and 3 hand off to other work, type
 * 4 removes a named file, and any other value yields an analytics instance id. Both fields are
 * final and set only in the constructor, so each instance runs the same kind of job every time
 * call() is invoked.
 */
package app.lifecycle;

import billing.BillingClient;
import billing.BillingLogUtils;
import billing.BillingLogger;
import billing.BillingResult;
import billing.BillingResults;
import billing.BillingServiceConnection;
import billing.ConnectionListener;

import app.common.CommonUtils;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.play_billing.zzan;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzke;
import com.google.android.gms.internal.play_billing.zzki;
import com.google.android.gms.internal.play_billing.zzlo;
import com.google.android.gms.internal.play_billing.zzlq;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import work.PendingWork;

/**
 * Runs the job chosen by taskType. payload is an archive path for 0, a BillingServiceConnection
 * for 1, a Callable for 2, a PendingWork for 3, a KitHelper holding a Dispatcher in second and a file name in
 * first for 4, and a FirebaseAnalytics otherwise.
 */
public final class BackgroundTask implements Callable
{
  /**
   * Selects the branch of call(); 0 to 4 pick specific jobs, and every other value, including
   * negatives, falls to the analytics branch.
   */
  public final int taskType;
  /**
   * Its type is never checked before it is cast, so a mismatch surfaces as ClassCastException from
   * call().
   */
  public final Object payload;

  public BackgroundTask(int taskType, Object payload)
  {
    this.taskType = taskType;
    this.payload = payload;
  }

  /**
   * The declared IOException comes only from opening the archive in type 0, and TimeoutException
   * only from the analytics branch; failures in types 1 and 2 are caught inside their branches.
   */
  @Override
  public final Object call() throws IOException, TimeoutException
  {
    switch (taskType)
    {
      case 0:
      {
        // Collects the kits declared in the fabric/ entries of the given archive
        HashMap kits = new HashMap<>();
        SystemClock.elapsedRealtime();
        HashMap implicitKits = new HashMap<>();
        try
        {
          // Reflection probe: if the ads class loads, an entry with version 0.0.0 and build type
          // binary is recorded for it; if it does not load, the exception is swallowed and no
          // entry is added.
          Class.forName("com.google.android.gms.ads.AdView");
          implicitKits.put("com.google.firebase.firebase-ads", new KitInfo("com.google.firebase.firebase-ads", "0.0.0", "binary"));
          Fabric.getLogger().isLoggable(Log.VERBOSE, "Fabric");
        }
        catch (Exception e)
        {
          // ads SDK not on the classpath
        }
        // Implicit entries go in first so that a kit with the same identifier declared in the
        // archive replaces them when the archive map is merged afterwards.
        kits.putAll(implicitKits);
        HashMap archiveKits = new HashMap<>();
        // Opening the archive is not wrapped in a catch, so a missing or unreadable file throws
        // IOException out of call().
        ZipFile archive = new ZipFile((String)payload);
        Enumeration<? extends ZipEntry> entries = archive.entries();
        while (entries.hasMoreElements())
        {
          ZipEntry entry = entries.nextElement();
          // The length check skips the bare fabric/ directory entry, which is exactly seven
          // characters, and keeps only entries beneath it.
          if (entry.getName().startsWith("fabric/") && entry.getName().length() > 7)
          {
            KitInfo kitInfo;
            InputStream stream = null;
            try
            {
              stream = archive.getInputStream(entry);
              Properties properties = new Properties();
              properties.load(stream);
              String identifier = properties.getProperty("fabric-identifier");
              String version = properties.getProperty("fabric-version");
              String buildType = properties.getProperty("fabric-build-type");
              // A properties file without an identifier or version ends the whole scan with
              // IllegalStateException, because only IOException is caught below; the build type
              // may be absent and is then stored as null.
              if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(version))
                throw new IllegalStateException("Invalid format of fabric file," + entry.getName());
              kitInfo = new KitInfo(identifier, version, buildType);
            }
            catch (IOException e)
            {
              // An unreadable entry is logged and skipped rather than aborting the scan.
              FabricDefaults logger = Fabric.getLogger();
              entry.getName();
              logger.logError("Fabric");
              kitInfo = null;
            }
            finally
            {
              // Runs on both success and failure so that every entry stream opened is released.
              CommonUtils.closeQuietly(stream);
            }
            if (kitInfo != null)
            {
              // Keyed by identifier, so a later file with the same identifier replaces the one
              // read earlier.
              archiveKits.put(kitInfo.identifier, kitInfo);
              Fabric.getLogger().isLoggable(Log.VERBOSE, "Fabric");
            }
          }
        }
        // A close failure is ignored because the collected map is already complete.
        try
        {
          archive.close();
        }
        catch (IOException e)
        {
          // nothing left to release
        }
        kits.putAll(archiveKits);
        FabricDefaults logger = Fabric.getLogger();
        SystemClock.elapsedRealtime();
        logger.isLoggable(Log.VERBOSE, "Fabric");
        return kits;
      }

      case 1:
      {
        // Queries the supported billing API levels and reports the setup result
        BillingServiceConnection connection = (BillingServiceConnection)payload;
        // Captured before any probing so that the later logging choice reflects the state on
        // entry, not the state this method sets.
        int initialState;
        // In state 3 nothing more is done for this connection; the check is repeated under the
        // lock just before state 2 is set, since the state may change while the probes run.
        synchronized (connection.client.lock)
        {
          if (connection.client.connectionState == 3)
            return null;
          initialState = connection.client.connectionState;
        }
        Bundle bundle;
        if (!TextUtils.isEmpty(null))
        {
          bundle = new Bundle();
          bundle.putString("accountName", null);
          BillingClient client = connection.client;
          zze.zzc(bundle, client.versionName, client.extraParams);
        }
        else
        {
          bundle = null;
        }
        int responseCode;
        int errorCode;
        int loggingMode;
        String details;
        // Labelled blocks replace nested returns: breaking out of failed jumps to the exception
        // mapping, while breaking out of setup skips it and goes straight to reporting, with
        // responseCode, errorCode, loggingMode and details already assigned.
        setup:
        {
          Exception failure;
          failed:
          {
            zzan service;
            try
            {
              // The service reference is read under the shared lock; a null value skips the probes
              // and goes to the service-unavailable branch after this if, which returns directly.
              synchronized (connection.client.lock)
              {
                service = connection.client.service;
              }
            }
            catch (Exception e)
            {
              failure = e;
              break failed;
            }
            if (service != null)
            {
              ConnectionListener listener;
              try
              {
                String packageName = connection.client.context.getPackageName();
                int subsLevel = 23;
                responseCode = 3;
                // Tries subscription levels from 23 down to 3 and stops at the first response of
                // 0; if none succeeds, subsLevel becomes 0. For example, failures at 23 through 18
                // and success at 17 leave subsLevel at 17 and subscriptions marked supported.
                while (true)
                {
                  if (subsLevel < 3)
                  {
                    subsLevel = 0;
                    break;
                  }
                  if (bundle == null)
                    responseCode = service.zzy(subsLevel, packageName, "subs");
                  else
                    responseCode = service.zzc(subsLevel, packageName, "subs", bundle);
                  if (responseCode == 0)
                  {
                    zze.zzk("BillingClient", "highestLevelSupportedForSubs: " + subsLevel);
                    break;
                  }
                  subsLevel--;
                }
                connection.client.subscriptionsSupported = subsLevel >= 3;
                // errorCode only matters if the in-app probe fails later: it is 9 when
                // subscriptions are unsupported and 1 otherwise.
                if (subsLevel < 3)
                {
                  zze.zzk("BillingClient", "In-app billing API does not support subscription on this device.");
                  errorCode = 9;
                }
                else
                {
                  errorCode = 1;
                }
                // Uses the same descending search, but highestInAppLevel is written only on
                // success, so when every level fails the client keeps whatever level it held
                // before.
                for (int inAppLevel = 23; inAppLevel >= 3; inAppLevel--)
                {
                  if (bundle == null)
                    responseCode = service.zzy(inAppLevel, packageName, "inapp");
                  else
                    responseCode = service.zzc(inAppLevel, packageName, "inapp", bundle);
                  if (responseCode == 0)
                  {
                    connection.client.highestInAppLevel = inAppLevel;
                    zze.zzk("BillingClient", "mHighestLevelSupportedForInApp: " + inAppLevel);
                    break;
                  }
                }
                BillingClient client = connection.client;
                int level = client.highestInAppLevel;
                // Each flag is a threshold test on one level, so with level 17 the flags for 17,
                // 16, 15, 14, 9 and 6 are true and those for 19, 20 and 21 are false.
                client.supportsLevel21 = level >= 21;
                client.supportsLevel20 = level >= 20;
                client.supportsLevel19 = level >= 19;
                client.supportsLevel17 = level >= 17;
                client.supportsLevel16 = level >= 16;
                client.supportsLevel15 = level >= 15;
                client.supportsLevel14 = level >= 14;
                client.supportsLevel9 = level >= 9;
                client.supportsLevel6 = level >= 6;
                if (level < 3)
                {
                  zze.zzl("BillingClient", "In-app billing API version 3 is not supported on this device.");
                  errorCode = 36;
                }
                // responseCode now holds the last in-app answer; if the loop reached level 3
                // without success it is non-zero, the connection returns to state 0, and failure
                // is reported with errorCode, which is 36 when the stored level is also below 3.
                if (responseCode != 0)
                {
                  // loggingMode 0 means the connection started in state 1, and logging then goes
                  // through the client's helper methods; any other starting state builds the log
                  // event directly on the billing logger.
                  loggingMode = initialState == 1 ? 0 : 1;
                  connection.client.setConnectionState(0);
                  details = null;
                  break setup;
                }
                synchronized (connection.client.lock)
                {
                  if (connection.client.connectionState == 3)
                    return null;
                  loggingMode = initialState == 1 ? 0 : 1;
                  connection.client.setConnectionState(2);
                  // The listener is captured inside the lock but invoked after leaving it, so the
                  // callback never runs while the lock is held.
                  listener = connection.client.connectionListener;
                }
              }
              catch (Exception e)
              {
                failure = e;
                break failed;
              }
              if (listener != null)
              {
                try
                {
                  listener.onConnected(connection.client.supportsLevel21);
                }
                catch (Exception e)
                {
                  failure = e;
                  break failed;
                }
              }
              details = null;
              break setup;
            }
            try
            {
              // With no bound service the state resets to 0, the failure is logged with codes 119
              // and 6, and setup finishes with SERVICE_UNAVAILABLE; returning here skips the
              // shared success and failure reporting below.
              connection.client.setConnectionState(0);
              BillingClient client = connection.client;
              BillingResult unavailable = BillingResults.SERVICE_UNAVAILABLE;
              client.logFailure(119, 6, unavailable);
              connection.notifySetupFinished(unavailable);
              return null;
            }
            catch (Exception e)
            {
              failure = e;
            }
          }
          loggingMode = initialState == 1 ? 0 : 1;
          zze.zzm("BillingClient", "Exception while checking if billing is supported; try to reconnect", failure);
          // DeadObjectException is a subclass of RemoteException, so it must be tested first to
          // get its own code, 101; any exception outside these three types maps to 42, the only
          // case that carries exception details.
          if (failure instanceof DeadObjectException)
            errorCode = 101;
          else if (failure instanceof RemoteException)
            errorCode = 100;
          else if (failure instanceof SecurityException)
            errorCode = 102;
          else
            errorCode = 42;
          if (errorCode == 42)
            details = BillingLogUtils.exceptionDetails(failure);
          else
            details = null;
          // Any caught failure leaves the connection in state 0 and forces responseCode 6, which
          // routes to the failure report.
          connection.client.setConnectionState(0);
          responseCode = 6;
        }
        // Logging is wrapped in Throwable catches in both branches, so a logging failure cannot
        // stop notifySetupFinished from being called.
        if (responseCode == 0)
        {
          if (1 != loggingMode)
          {
            try
            {
              connection.client.logEvent(BillingLogUtils.createLogEvent(6));
            }
            catch (Throwable e)
            {
              zze.zzm("BillingClient", "Unable to log.", e);
            }
          }
          else
          {
            try
            {
              BillingLogger logger = connection.client.billingLogger;
              zzlo eventBuilder = zzlq.zzc();
              zzke resultBuilder = zzki.zzc();
              resultBuilder.zzn(0);
              eventBuilder.zza(resultBuilder);
              zzlq event = (zzlq)eventBuilder.zzf();
              ((KitHelper)logger).log(event);
            }
            catch (Throwable e)
            {
              zze.zzm("BillingClient", "Unable to log.", e);
            }
          }
          connection.notifySetupFinished(BillingResults.SETUP_OK);
        }
        else
        {
          BillingResult setupFailed = BillingResults.SETUP_FAILED;
          if (1 != loggingMode)
          {
            try
            {
              connection.client.logFailureWithDetails(errorCode, 6, setupFailed, details);
            }
            catch (Throwable e)
            {
              zze.zzm("BillingClient", "Unable to log.", e);
            }
          }
          else
          {
            try
            {
              zzke resultBuilder = zzki.zzc();
              resultBuilder.zzn(setupFailed.responseCode);
              resultBuilder.zzm(setupFailed.debugMessage);
              // The failed result's code and message, the error code and any details go into one
              // result record, which is then attached to the event.
              resultBuilder.zzo(errorCode);
              if (details != null)
                resultBuilder.zza(details);
              BillingLogger logger = connection.client.billingLogger;
              zzlo eventBuilder = zzlq.zzc();
              eventBuilder.zzm((zzki)resultBuilder.zzf());
              zzlq event = (zzlq)eventBuilder.zzf();
              ((KitHelper)logger).log(event);
            }
            catch (Throwable e)
            {
              zze.zzm("BillingClient", "Unable to log.", e);
            }
          }
          connection.notifySetupFinished(BillingResults.SETUP_FAILED);
        }
        return null;
      }

      case 2:
      {
        // Any exception from the wrapped Callable is logged and turned into a null result, so a
        // caller cannot tell a failure from a real null.
        Object result = null;
        try
        {
          result = ((Callable)payload).call();
        }
        catch (Exception e)
        {
          Fabric.getLogger().logError("CrashlyticsCore");
        }
        return result;
      }

      case 3:
        // Runs the pending work on the calling thread and then returns null.
        PendingWork.execute((PendingWork)payload);
        return null;

      case 4:
      {
        // Deletes the marker file if it exists
        KitHelper marker = (KitHelper)payload;
        Dispatcher store = (Dispatcher)marker.second;
        File directory = store.getDirectory();
        String name = (String)marker.first;
        // Returns FALSE without touching the disk when the file is absent, and TRUE once deletion
        // has been attempted on a file that existed.
        if (!new File(directory, name).exists())
          return Boolean.FALSE;
        Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
        new File(store.getDirectory(), name).delete();
        return Boolean.TRUE;
      }

      default:
      {
        FirebaseAnalytics analytics = (FirebaseAnalytics)payload;
        String instanceId = FirebaseAnalytics.zza(analytics);
        // A non-null cached value is returned at once; otherwise zzb picks one of two lookups, and
        // a null from either raises TimeoutException instead of returning null.
        if (instanceId == null)
        {
          if (FirebaseAnalytics.zzb(analytics))
            instanceId = FirebaseAnalytics.zzc(analytics).getAppInstanceId();
          else
            instanceId = FirebaseAnalytics.zzd(analytics).zzq().zzy(120000L);
          if (instanceId == null)
            throw new TimeoutException();
          FirebaseAnalytics.zza(analytics, instanceId);
        }
        return instanceId;
      }
    }
  }
}
