/*
 * Runs one of many unrelated jobs, chosen by the type code and applied to target, which each case
 * casts to the class it needs. Cases 0 and 18 form a stop-and-wait link over a channel. Case 0
 * reads frames, checks their length and 7-bit sequence number, acknowledges each accepted frame
 * and passes its payload to the session's event listener. Case 18 sends queued payloads one at a
 * time and waits for an acknowledgement before sending the next. Case 1 is an animation step that
 * reposts itself every frame until it stops. The other cases are one-shot callbacks for billing
 * setup, analytics events, crash file cleanup, dialogs, back navigation, Play services internals,
 * views and a player stop command.
 */
package app.bluetooth;

import androidx.core.view.ViewCompat;

import billing.BillingClient;

import billing.BillingResults;

import billing.BillingResult;

import billing.BillingServiceConnection;

import answers.AnswersController;

import answers.EventRunnable;

import answers.AnswersEventsHandler;

import answers.BackgroundManager;

import crash.report.CrashFileFilter;

import app.crash.CrashFileManager;

import androidx.viewpager.widget.ViewPager;

import app.ui.scroll.EdgeScroller;

import app.ui.scroll.ScrollHelper;

import app.ui.scroll.ScrollState;

import app.channel.InvalidClsFileFilter;

import app.lifecycle.FabricDefaults;

import app.lifecycle.Dispatcher;

import app.lifecycle.Fabric;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.stats.WakeLock;
import com.google.android.gms.tasks.OnCanceledListener;
import com.renvetro.jkpp.FrameReadException;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;

import app.ui.menu.TintableView;
import app.ui.drawable.RotatingDrawable;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A task is built once with a fixed type and target; a target of the wrong class for its type
 * fails with ClassCastException when run() casts it.
 */
public final class BackgroundTask implements Runnable {
  public final int type;
  public final Object target;

  public BackgroundTask(int type, Object target) { 
    this.type = type; 
    this.target = target; 
  }

  /**
   * The int argument is ignored and type is always 20, which no case matches, so run() takes the
   * default branch.
   */
  public BackgroundTask(Dispatcher dispatcher, int unused) {
    this.type = 20;
    this.target = dispatcher;
  }

  @Override
  public final void run() { 
    switch(type) {
      case 0: {
        // reads incoming frames and acknowledges them by sequence number
        ChannelManager reader = (ChannelManager) target;
        JkppConnection session = ChannelManager.getSession(reader);
        BackgroundTask.class.getName().concat(" in");
        JkppConnection.touch(session);
        // A Dispatcher built with code 26 over the channel's input stream decodes frames; each
        // readRecord call yields the next Frame.
        Dispatcher decoder = new Dispatcher(26, (InputStream) reader.first);
        // sequence number accepted last and the one expected next
        int previousSeq = 0;
        // Both counters start at 0, so the first data frame must carry sequence 0 to be accepted.
        int expectedSeq = 0;
        try {
          // The loop never ends normally: EOFException, other IOException or any other Exception
          // leave it, while a FrameReadException is reported and reading goes on.
          while (true) {
            try {
              Frame frame = decoder.readRecord();
              session = ChannelManager.getSession(reader);
              frame.toString();
              JkppConnection.touch(session);
              int seq = frame.seq;
              // Type 0 carries data and goes on to the checks below. Type 1 is handed to the
              // session writer's queueFrame. Any other type is reported as error 5 and dropped.
              switch(frame.type) {
                case 0: break;
                case 1: ChannelManager.getSession(reader).writer.queueFrame(frame); continue;
                default:
                  JkppConnection.touch(ChannelManager.getSession(reader));
                  JkppConnection.getEventDispatcher(ChannelManager.getSession(reader)).onError(JkppConnection.getSelf(ChannelManager.getSession(reader)), 5, null);
                  continue;
              }
              // A frame whose payload length differs from its declared length is reported as error
              // 5 and skipped without an acknowledgement, so the sender will time out and resend
              // it.
              if (frame.payload.length != frame.length) { 
                JkppConnection current = ChannelManager.getSession(reader);
                String.format(" DATA ERROR bad Payload size (%d->%d).", frame.payload.length, frame.length);
                JkppConnection.touch(current);
                JkppConnection.getEventDispatcher(ChannelManager.getSession(reader)).onError(JkppConnection.getSelf(ChannelManager.getSession(reader)), 5, null);
                continue;
              }
              // When listened codes exist and a frame repeats the previous sequence, the first two
              // payload bytes form a big-endian code. For example, bytes 0x01 0x02 give 258. If
              // that code is listed, expectedSeq steps back one, so the repeat is accepted,
              // acknowledged and delivered again.
              if ((ChannelManager.getSession(reader).listenedCodes.size() > 0) && (seq == previousSeq)) {
                byte[] payload = frame.payload;
                if ((payload != null) && (payload.length > 1)) {
                  int code = (payload[0] & 0xff) << 8 | (payload[1] & 0xff);
                  if (ChannelManager.getSession(reader).listenedCodes.contains(code)) {
                    JkppConnection.touch(ChannelManager.getSession(reader));
                    // Masking with 0x7f wraps 0 back to 127, since (0 - 1) & 0x7f is 127.
                    expectedSeq = (expectedSeq - 1) & 0x7f;
                    seq = expectedSeq;
                  }
                }
              }
              // An accepted frame advances the window modulo 128, so 127 is followed by 0. The
              // acknowledgement carries the next expected number and is sent before the payload is
              // delivered.
              if (seq == expectedSeq) {
                JkppConnection.touch(ChannelManager.getSession(reader));
                int nextSeq = expectedSeq + 1 & 0x7f;
                previousSeq = expectedSeq;
                expectedSeq = nextSeq;
                ChannelManager.sendAck(reader, nextSeq);
                JkppConnection.getEventDispatcher(ChannelManager.getSession(reader)).onDataReceived(JkppConnection.getSelf(ChannelManager.getSession(reader)), frame.payload);
              } else {
                if (seq == previousSeq) {
                  // repeated frame: acknowledge again
                  JkppConnection.touch(ChannelManager.getSession(reader));
                  ChannelManager.sendAck(reader, expectedSeq);
                } else {
                  // Any other sequence number means frames were lost or reordered: error 4 is
                  // reported and the session is disconnected. This branch does not leave the loop
                  // itself.
                  JkppConnection.touch(ChannelManager.getSession(reader));
                  JkppConnection.getEventDispatcher(ChannelManager.getSession(reader)).onError(JkppConnection.getSelf(ChannelManager.getSession(reader)), 4, null);
                  ChannelManager.getSession(reader).disconnect();
                }
              }
            } catch (FrameReadException e) {
              // This also catches the FrameChecksumException and FrameSizeException subclasses;
              // each is reported as error 5 with the exception, and reading continues.
              JkppConnection.getEventDispatcher(ChannelManager.getSession(reader)).onError(JkppConnection.getSelf(ChannelManager.getSession(reader)), 5, e);
            }
          }
        } catch (EOFException e) {
          // end of stream
        } catch (IOException e) {
          e.getMessage();
        } catch (Exception e) {
          // Unexpected exceptions are reported as error 6 before the finally block ends the
          // session.
          e.getMessage();
          JkppConnection.getEventDispatcher(ChannelManager.getSession(reader)).onError(JkppConnection.getSelf(ChannelManager.getSession(reader)), 6, e); 
        } finally { 
          // Close errors are swallowed so that the disconnect on the next line always runs. As a
          // result, every exit from the loop ends the session.
          try { ((InputStream) reader.first).close(); } catch (Exception e) {} 
          JkppConnection.getSelf(ChannelManager.getSession(reader)).disconnect(); 
        }
        session = ChannelManager.getSession(reader);
        BackgroundTask.class.getName().concat(" out");
        JkppConnection.touch(session);
        break;
      }
      case 1: {
        // On the first step after a start request, timing is reset. Each later step scrolls by a
        // delta and reposts this same task until running is cleared.
        EdgeScroller em = (EdgeScroller) target;
        if (em.running) {
          if (em.needsStart) {
            em.needsStart = false;
            ScrollState ss = em.scroller;
            ss.startTime = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            ss.endTime = -1;
            ss.lastTime = ss.startTime;
            ss.progress = 0.5f;
          }
          ScrollState ss = em.scroller;
          // The step stops without reposting once the view is detached, or once endTime is set and
          // more than durationMillis have passed since it.
          if (((ss.endTime > 0) && (android.view.animation.AnimationUtils.currentAnimationTimeMillis() > (ss.endTime + ss.durationMillis))) || !em.isAttached()) {
            em.running = false;
          } else {
            if (em.needsCancel) {
              em.needsCancel = false;
              long cancelEventTime = android.os.SystemClock.uptimeMillis();
              // The synthetic ACTION_CANCEL is sent only once per request and recycled at once,
              // because MotionEvent.obtain hands out pooled instances.
              MotionEvent cancelEvent = MotionEvent.obtain(cancelEventTime, cancelEventTime, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
              em.view.onTouchEvent(cancelEvent);
              cancelEvent.recycle();
            }
            ss = em.scroller; 
            // A lastTime of 0 means the timing was never set; the needsStart branch above sets it.
            if (ss.lastTime == 0L) { throw new RuntimeException("Cannot compute scroll delta before calling start()"); }
            long nanos = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            float progress = ss.interpolate(nanos);
            long deltaNanos = nanos - ss.lastTime; ss.lastTime = nanos;
            // The speed 4p − 4p² is 0 at p = 0 and at p = 1 and peaks at 1.0 when p = 0.5; for
            // example, p = 0.25 gives 0.75.
            float vel = progress * 4.0f + -4.0f * progress * progress;
            // The delta is elapsed milliseconds × speed × factor, truncated to int when scrolled.
            // For example, 16 × 1.0 × 0.5 gives 8.
            float dy = deltaNanos * vel * ss.factor;
            ScrollHelper.scrollBy(em.target, (int)dy);
            // Reposting schedules the next step on the next animation frame, which keeps the loop
            // running.
            ViewCompat.postOnAnimation(em.view, this);
          }
        }
        break;
      }
      case 2: {
        ViewPager p = (ViewPager) target;
        // Scrolling has ended: the pager lays its pages out again (its idle state and populate
        // are internal to ViewPager, which runs them itself).
        p.requestLayout();
        break;
      }
      case 3: {
        BillingServiceConnection setup = (BillingServiceConnection) target;
        BillingClient client = setup.client;
        // On a setup timeout, the connection state is reset to 0, the failure is logged with
        // SERVICE_TIMEOUT, and the same result is passed to the setup listener.
        client.setConnectionState(0);
        BillingResult result = BillingResults.SERVICE_TIMEOUT;
        client.logFailure(24, 6, result);
        setup.notifySetupFinished(result);
        break;
      }
      case 4: {
        BackgroundManager executor = (BackgroundManager) target;
        // The pending slot is cleared first; then each controller's events handler is given an
        // EventRunnable with code 3.
        executor.pending.set(null);
        for(AnswersController c : (ArrayList<AnswersController>) executor.listeners) {
          Fabric.getLogger().isLoggable(Log.DEBUG, "Answers");
          AnswersEventsHandler t = c.eventsHandler;
          t.execute(new EventRunnable(t, 3));
        }
        break;
      }
      case 5: {
        CrashFileFilter filter = new CrashFileFilter(3);
        CrashFileManager manager = (CrashFileManager) target;
        // The session ids of crash files accepted by CrashFileFilter(3) are collected, so
        // duplicates count once.
        File[] crashFiles = manager.listFiles(filter);
        HashSet<String> completeSessionIds = new HashSet<String>();
        for(File file : crashFiles) {
          FabricDefaults logger = Fabric.getLogger();
          Objects.toString(file);
          logger.isLoggable(Log.DEBUG, "CrashlyticsCore");
          completeSessionIds.add(CrashFileManager.sessionIdFromFile(file));
        }
        // With no session ids found, nothing is moved or trimmed.
        if (!completeSessionIds.isEmpty()) {
          Dispatcher dispatcher  = manager.dispatcher;
          File tmpDir = new File(dispatcher.getDirectory(), "invalidClsFiles");
          if (!tmpDir.exists()) { tmpDir.mkdir(); }
          File[] fileList = manager.listFiles(new InvalidClsFileFilter(completeSessionIds, 3));
          for(File file : fileList) {
            FabricDefaults logger = Fabric.getLogger();
            Objects.toString(file);
            logger.isLoggable(Log.DEBUG, "CrashlyticsCore");
            File newFile = new File(tmpDir, file.getName());
            // A file that cannot be moved into invalidClsFiles is deleted instead, so it does not
            // stay in the crash directory.
            if (!file.renameTo(newFile)) {
              FabricDefaults failureLogger = Fabric.getLogger();
              file.toString();
              failureLogger.isLoggable(Log.DEBUG, "CrashlyticsCore");
              file.delete();
            }
          }
          tmpDir = new File(dispatcher.getDirectory(), "invalidClsFiles");
          // If mkdir failed, the directory still does not exist, and trimming is skipped.
          if (tmpDir.exists()) {
            File[] invalidFiles = CrashFileManager.filterNonNull(tmpDir.listFiles(new CrashFileFilter(3)));
            // File compares path names, so the reverse sort orders files by descending name, and
            // the loop keeps the first four distinct sessions in that order.
            Arrays.sort(invalidFiles, Collections.reverseOrder());
            HashSet<String> retainedFiles = new HashSet<String>();
            int idx = 0;
            // keep the sessions of the four newest invalid files
            while ((idx < invalidFiles.length) && (retainedFiles.size() < 4)) { retainedFiles.add(CrashFileManager.sessionIdFromFile(invalidFiles[idx++])); }
            // deleteExcept receives every file in the directory together with the set of retained
            // session ids.
            CrashFileManager.deleteExcept(CrashFileManager.filterNonNull(tmpDir.listFiles()), retainedFiles);
          }
        }
        break;
      }
      case 6:
        ((AlertDialog.Builder) ((app.lifecycle.KitHelper) target).second).show();
        break;
      case 7:
        try {
          ((androidx.activity.ComponentActivity) target).onBackPressed();
        } catch (IllegalStateException e) {
          // Only the IllegalStateException with exactly this message, raised once state has been
          // saved, is swallowed; any other one is rethrown.
          if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {            throw e;          }
        }
        break;
      case 8: {
        zaaw q = (zaaw) target;
        zaaw.zaf(q).cancelAvailabilityErrorNotifications(zaaw.zac(q));
        break;
      }
      case 9: {
        zabq oc = (zabq) target;
        oc.unregister();
        break;
      }
      case 10: {
        zact t = (zact) target;
        zact.zac(t).zae(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        break;
      }
      case 11: {
        com.google.android.gms.common.api.internal.QueuedOperations operations = (com.google.android.gms.common.api.internal.QueuedOperations) target;
        operations.lock.lock();
        // The queued operations run while the lock is held, and finally releases it even if one of
        // them throws.
        try { com.google.android.gms.common.api.internal.QueuedOperations.runQueued(operations);
        } finally { operations.lock.unlock(); }
        break;
      }
      case 12: {
        com.google.android.gms.tasks.CancelListenerHolder holder = (com.google.android.gms.tasks.CancelListenerHolder) target;
        // The listener is read and called under holder.lock, and a null listener is skipped.
        synchronized (holder.lock) { OnCanceledListener listener = (OnCanceledListener) holder.listener; if (listener != null) { listener.onCanceled();} }
        break;
      }
      case 13: {
        RotatingDrawable d = (RotatingDrawable) target;
        // The drawable is marked running before invalidateSelf, so the redraw it requests sees the
        // running state.
        d.setRunning(true);
        d.invalidateSelf();
        break;
      }
      case 14: {
        TintableView view = (TintableView) target;
        // The cached drawable is cleared before drawableStateChanged, so the state change cannot
        // reuse the old one.
        view.cachedDrawable = null;
        view.drawableStateChanged();
        break;
      }
      case 15: {
        Toolbar tb = (Toolbar) target;
        tb.dismissPopupMenus();
        break;
      }
      case 16: {
        WakeLock w2 = (WakeLock) target;
        WakeLock.zza(w2, 0);
        break;
      }
      case 17: {
        ChannelRepository acceptor = (ChannelRepository) target;
        try {
          // An incoming connection is accepted through the owner and attached to the session's
          // self; any failure is swallowed and nothing is attached.
          JkppConnection.attachSession(((JkppConnection) acceptor.extra).self, ((BluetoothHelper) acceptor.owner).acceptConnection());
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      }
      case 18: {
        // sends queued payloads and waits for an acknowledgement, retrying up to five times
        MessageWriter writer = (MessageWriter) target;
        JkppConnection connection = writer.connection;
        // Sending starts at sequence 0, matching the receiver's initial expected number. Each
        // acknowledgement then sets the next frame's sequence.
        int nextSeq = 0;
        sending:
        while (true) {
          Frame frame;
          int attempts;
          try {
            byte[] payload = (byte[]) writer.sendQueue.take();
            // Comparison is by identity, so only the emptyMarker array itself stops the loop; an
            // empty payload that is a different array is still sent.
            if (payload == writer.emptyMarker) { break; }
            // Type 0 marks a data frame, the type the receive loop accepts. The sequence stays
            // within 0 to 127, so the byte cast keeps its value.
            frame = new Frame(); frame.type = 0; frame.flag = 1; frame.payload = payload; frame.length = payload.length; frame.seq = (byte)nextSeq; frame.trailer = 0;
            attempts = 0;
          } catch (InterruptedException e) {
            break;
          }
          while (true) {
            try {
              // After five timed-out attempts, error 3 is reported, both queues are emptied and
              // the connection is dropped. The loop then waits for the next payload rather than
              // exiting.
              if (attempts >= 5) {
                connection.eventDispatcher.onError(connection.self, 3, null);
                writer.ackQueue.clear(); writer.sendQueue.clear();
                connection.disconnect();
                continue sending;
              }
              // The ack queue is cleared before each send, so a stale acknowledgement from an
              // earlier attempt is not taken for this one.
              writer.ackQueue.clear();
              connection.self.sender.sendPacket(frame);
              long time0 = System.currentTimeMillis();
              // A null result means 750 ms passed with no reply; the same frame is resent, so five
              // attempts wait about 3.75 s in all.
              Frame ack = (Frame) writer.ackQueue.poll(750L, TimeUnit.MILLISECONDS);
              long time1 = System.currentTimeMillis();
              // Both frames are compared by identity. A reset moves on to the next payload without
              // changing the sequence. An acknowledgement with seq 6 makes 6 the next frame's
              // number.
              if (ack == writer.resetFrame) { continue sending; }
              if (ack != null) { nextSeq = ack.seq & 0x7f; continue sending; }
              String.format("Ack timeout %d[ms]", time1 - time0);
              attempts++;
            } catch (InterruptedException e) {
              // An interrupt while sending or waiting ends the whole send loop.
              break sending;
            }
          }
        }
        break;
      }
      case 19: {
        Context ctx = (Context) target;
        Intent intent = new Intent(ctx, UsenMusicPlayerService.class);
        // The stop command is sent to the player service as an intent with this action and a
        // playercommand extra of stop.
        intent.setAction("com.galreno.smart.sumahodeusen.action.player.command");
        intent.putExtra("playercommand", "stop");
        ctx.startService(intent);
        break;
      }
      // Type 20 from the Dispatcher constructor, and any other unmatched type, lands here.
      default: {
        Dispatcher dispatcher = (Dispatcher) target;
        Object value = dispatcher.target;
        break;
      }
    } 
  }
}
