/*
 * Gathers many unrelated callback and helper roles behind one class: a constructor stores a kind
 * code and a target object, and each method reads target as the type its role needs, so an
 * instance works only for the methods that match what it was built with. Roles include menu
 * presenter and hover callbacks, location remote calls, JSON encoding, purchase updates, a
 * crash-report protobuf field, latch-releasing task listeners, settings JSON file storage, a
 * byte-framed record protocol over streams, and executor submission.
 */
package app.lifecycle;

import crash.report.LoggingRunnable;
import crash.report.ProtoDefaults;
import crash.report.ProtoOutput;
import crash.report.ProtobufWriter;
import crash.report.ByteString;
import crash.report.ValueTriple;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import androidx.appcompat.widget.ActionMenuView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.common.internal.zaj;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResultListener;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.MenuItemHoverListener;
import menu.CascadingPopup;
import menu.PopupEntry;
import app.query.QueryTask;

import widget.MenuViewCallback;

import app.bluetooth.ByteConstants;
import app.bluetooth.Frame;
import app.bluetooth.FrameChecksumException;
import app.bluetooth.FrameSizeException;
import app.usen.codes.StatusCodes;
import billing.BillingManager;
import billing.ProductQueryListener;
import billing.BillingResult;
import billingapi.ProductInfo;
import billingapi.QueryPurchasesParams;
import deferred.PendingAction;
import json.JsonWriterContext;
import app.common.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Dispatcher implements 
                                    ProtobufWriter, 
                                    DispatcherRole,
                                    OnDelegateCreatedListener,
                                    zaj,
                                    RemoteCall,
                                    OnSuccessListener,
                                    OnFailureListener,
                                    OnCanceledListener,
                                    FirebaseInstanceIdInternal,
                                    MenuItemHoverListener,
                                    MenuPresenter.Callback,
                                    MenuViewCallback,
                                    DataEncoder,
                                    billingapi.PurchasesListener
    {

    /**
     * Role selector read only by the constructors, accept and onSuccess; every other method
     * depends only on the runtime type of target.
     */
    public int kind;
    /**
     * Collaborator whose type must match the method being called, for example an InputStream for
     * readToken or an ExecutorService for the submit methods; a mismatch throws
     * ClassCastException.
     */
    public Object target;

    /**
     * Kind 11 starts with an empty CopyOnWriteArraySet, kind 19 with a CountDownLatch of count 1
     * for the task listeners, and any other kind with an empty Bundle for putString.
     */
    public Dispatcher(int kind){
        this.kind = kind;
        switch(kind){
            case 11:target = new CopyOnWriteArraySet<>();break;
            case 19:target = new CountDownLatch(1);break;

            default:target = new Bundle();
        }
    }

    /**
     * The application context is cast to Application before it is wrapped in KitHelper, so it must
     * be one; kind is fixed at 0.
     */
    public Dispatcher(Context context){
        this.kind = 0;
        this.target = new KitHelper((Application) context.getApplicationContext());
    }

    /**
     * Private SharedPreferences named prefsName; a null context throws before any lookup.
     */
    public Dispatcher(Context context, String prefsName){

        this.kind = 2;

        if (context == null) {
                throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
        } else {
    
            this.target =  context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Only kind is set; target stays null until assigned through the public field.
     */
    public Dispatcher(int kind, boolean optionalBool){
        this.kind = kind;
    }

    public Dispatcher(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    /**
     * With kind 2, target becomes private SharedPreferences named after the kit's class name; any
     * other kind stores the kit's context itself. Both paths throw when the kit has no context
     * yet.
     */
    public Dispatcher(Kit kit, int kind){
        this.kind = kind;
        switch(kind){

            case 2:

                Context context = kit.context;

                if (context == null) {
                    throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
                } else {
                    
                    this.target = context.getSharedPreferences(kit.getClass().getName(), Context.MODE_PRIVATE);
                }

                break;
            
            default:

                Context kitContext = kit.context;

                if (kitContext == null) {
                    throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
                } else {
                        this.target = kitContext;
                        kit.getIdentifier();
                        kitContext.getPackageName();

                }
        }
    }



    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        
        if (subMenu == null) {
       
        // Simple rejection
        return false;
        }

       ((SubMenuBuilder)subMenu).getItem().getClass();

       // target must be a BaseMenuPresenter; the submenu request goes to its callback, and false
       // is returned when no callback is set.
       BaseMenuPresenter presenter = (BaseMenuPresenter) this.target;
       presenter.getClass();

       return presenter.getCallback() != null ? presenter.getCallback().onOpenSubMenu(subMenu) : false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {


        // A closing submenu first closes its root menu without closing all menus; the close is
        // then reported to the presenter's callback if there is one.
        if (menu instanceof SubMenuBuilder) {
        ((SubMenuBuilder) menu).getRootMenu().close(false);
        }

         BaseMenuPresenter presenter = ((BaseMenuPresenter)target);
        
        MenuPresenter.Callback callback = presenter.getCallback();

        if(callback != null){
            callback.onCloseMenu(menu, allMenusAreClosing);
        }

    }

    @Override
    public void accept(Object client, Object completionSource) {
        // Kind picks which client call is made with target. Kind 14 completes the task with null
        // as soon as zzJ returns, while kinds 15 and 16 hand the completion source to a listener
        // and leave completion to it.
        switch(kind){
            case 14:
            ((zzaz)client).zzJ((Location) target);
            ((TaskCompletionSource)completionSource).setResult(null);
            break;
            case 15:
            com.google.android.gms.location.GeofenceRemovalListener listener = new com.google.android.gms.location.GeofenceRemovalListener((TaskCompletionSource)completionSource );
            ((zzaz)client).zzy((List)target, listener);
            break;
            case 16:
            ((zzaz)client).zzL((LocationSettingsRequest) target, new LocationSettingsResultListener((TaskCompletionSource) completionSource), null);
            break;
            // Any other kind treats target as the FusedLocationProviderClient and passes it the
            // client and completion source through zzd.
            default:
            ((FusedLocationProviderClient)target).zzd((zzaz)client , (TaskCompletionSource)completionSource);
                
        }
    }

    @Override
    public void onItemHoverEnter(MenuBuilder menu, android.view.MenuItem item) {

        CascadingPopup popup = (CascadingPopup) target;

        // A null token removes every pending callback and message on the handler, so at most the
        // latest hover's task stays scheduled.
        popup.handler.removeCallbacksAndMessages(null);

        ArrayList<PopupEntry> shownMenus = popup.shownMenus;

        int count = shownMenus.size();

        // -1 means no match; the scan compares menus by identity and stops at the first hit.
        int index = -1;  
        
        for (int i = 0; i < count; i++) {
        
        if (menu == shownMenus.get(i).menu) {
             index = i;
        break;
        }

         }


        if (index == -1) {
        // Not one of the shown menus
        return;
        }
            // The entry after the hovered menu, if any
            PopupEntry nextEntry = index + 1 < popup.shownMenus.size()
                ? popup.shownMenus.get(index + 1)
                : null;

            // nextEntry is null when the hovered menu is the last one shown.
            QueryTask queryTask = new QueryTask(this, nextEntry, (MenuItemImpl) item, menu, 0);

            // Run 200 ms from now, tagged with the menu so it can be cancelled
    
           long runAtMillis = SystemClock.uptimeMillis() + 200L;

            // postAtTime expects an uptimeMillis-based time. The menu token lets
            // onItemHoverExit(menu) remove just this menu's callbacks.
            popup.handler.postAtTime(queryTask, menu, runAtMillis);

    }

    /**
     * Removes only what was posted with this menu as token, which cancels the task from
     * onItemHoverEnter if its 200 ms have not yet passed.
     */
    @Override
    public void onItemHoverExit(MenuBuilder menu, android.view.MenuItem item) {
        ((CascadingPopup) target).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public void encode(Object obj, Writer writer) throws IOException {
        // target must be a JsonDataEncoderBuilder; its object and value encoders, fallback encoder
        // and null-value setting configure a fresh context for this one call.
        JsonWriterContext context = new JsonWriterContext(
        writer,
        ((JsonDataEncoderBuilder)target).objectEncoders,
        ((JsonDataEncoderBuilder)target).valueEncoders,
        ((JsonDataEncoderBuilder)target).fallbackEncoder,
        ((JsonDataEncoderBuilder)target).ignoreNullValues);
        // The object is written, the context closed, then the underlying writer flushed so the
        // output has reached writer before returning.
        context.add(obj, false);
        context.close();
        context.jsonWriter.flush();
    }

    @Override
    public String encode(Object obj) {
        // Routes through the Writer overload into memory; because the IOException is swallowed,
        // whatever text was written is still returned.
        StringWriter stringWriter = new StringWriter();
        try {
            this.encode(obj, stringWriter);
        } catch (IOException e) {
            // a StringWriter does not fail
        }
        return stringWriter.toString();
    }

    /**
     * For response code 0 with purchases, only the first purchase is handled. Code 0 with none
     * branches on the billing flow (state). Any other code finishes with no purchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult PurchaseResult, List purchases) {

         // target is a ProductQueryListener, and every branch acts through its billingManager.
         switch(PurchaseResult.responseCode){

            case 0:
            if (purchases != null && !purchases.isEmpty()) {
              Purchase purchase = (Purchase) purchases.get(0);
            // A non-renewing purchase completes the subscription when the manager is in state 3
            // and is finished normally otherwise; an auto-renewing one is always finished.
            if (!(purchase.c.optBoolean("autoRenewing"))) {
            if ( (((ProductQueryListener)target).billingManager.state)==3) {

                BillingManager.completeSubscription(((ProductQueryListener)target).billingManager);
                 
            } else {
                // purchase accepted
                    ((ProductQueryListener)target).billingManager.finishPurchase(PurchaseResult, purchase);
                }
            } else {
              // purchase accepted
              ProductInfo selectedProduct = ((ProductQueryListener)target).billingManager.selectedProduct;
              ((ProductQueryListener)target).billingManager.finishPurchase(PurchaseResult, purchase);
            }
            } else {
              // Code 0 with no purchases: state 1 finishes with none, state 2 queries existing
              // subscriptions, state 3 completes the subscription, and any other state resets with
              // code AE0006.
              switch(((ProductQueryListener)target).billingManager.state){
                case 1:
                ((ProductQueryListener)target).billingManager.finishPurchase(PurchaseResult, null);
                break;
                case 2:

                // Only productType is set, to subs; the params are copied into a new object and
                // the results go to a fresh ProductQueryListener for the same manager.
                QueryPurchasesParams params = new QueryPurchasesParams();
                params.productType = "subs";
                ((ProductQueryListener)target).billingManager.billingClient.queryPurchases(new QueryPurchasesParams(params), new ProductQueryListener(((ProductQueryListener)target).billingManager));

                break;
                case 3:

                BillingManager.completeSubscription(((ProductQueryListener)target).billingManager);

                break;
                default:
                ((ProductQueryListener)target).billingManager.reset("AE0006");
              }
            }
            break;
            // Any non-zero response code finishes with a null purchase, whatever the manager's
            // state.
            default:
            ((ProductQueryListener)target).billingManager.finishPurchase( PurchaseResult, null);  

         }
    
    }

    @Override
    public boolean isConnected(){
        return ((zabe)target).isConnected();
    }
 
    public File getDirectory() {

        // target must be a PrefixedContext. The files directory is created on demand, and null is
        // returned when it neither exists nor can be made, so callers must check for null.
        File filesDir = ((PrefixedContext) target).getFilesDir();

        if (!filesDir.exists() && !filesDir.mkdirs()) {
            Fabric.getLogger().isLoggable(Log.WARN, "Fabric");
            filesDir = null;
        }
        
          return filesDir;
    }

    /**
     * Dismisses the popup menus of the ActionMenuView's presenter, if any; nothing else happens here.
     */
    public void remove(){
                ActionMenuView menuView = (ActionMenuView) target;
 
                menuView.dismissPopupMenus();
    }

    public void putString(String key, String value){
        // Keys absent from the type table are accepted; a listed key is rejected unless its type
        // is 1. MediaMetadataCompat.Builder holds that table and throws for a rejected key.
        new MediaMetadataCompat.Builder().putString(key, value);
        ((Bundle) target).putCharSequence(key, value);

    }

    @Override
    public void writeProto(ProtoOutput output) throws IOException {

        // target holds the build id, installer package name and version code as first, second and
        // third, each a String or null.
        ValueTriple appData = ((ValueTriple)target);

        String buildId = (String) appData.first;

        ByteString defaultData = ProtoDefaults.DEFAULT;

        // A null build id is written as an empty string, so field 1 is always present; fields 2
        // and 3 are left out entirely when null.
        ByteString buildIdData = ByteString.fromString(buildId != null ? buildId : "");

        ByteString installerPackageNameData = null;

        String installerPackageName = (String) appData.second;

        if (installerPackageName != null) {
          installerPackageNameData = ByteString.fromString(installerPackageName);
        }

        ByteString versionCodeData = null;

        String versionCode = (String) appData.third;

        if (versionCode != null) {
          versionCodeData = ByteString.fromString(versionCode);
        }

    
        // The nested message's length precedes its bytes, so sizes are summed under the same
        // conditions as the writes below; the two sets of conditions must stay in step or the
        // prefix will not match the contents.
        int size = 0;
        size += ProtoOutput.computeBytesSize(1, buildIdData);
        if (installerPackageName != null) {
          size += ProtoOutput.computeBytesSize(2, installerPackageNameData);
        }
        if (versionCode != null) {
          size += ProtoOutput.computeBytesSize(3, versionCodeData);
        }

        // Field 6 with wire type 2, length-delimited: tag, then the varint size, then the present
        // fields in order 1, 2, 3.
        output.writeTag(6, 2);
        output.writeRawVarint32(size);
    
        output.writeBytes(1, buildIdData);
        if (installerPackageName != null) {
          output.writeBytes(2, installerPackageNameData);
        }
        if (versionCode != null) {
          output.writeBytes(3, versionCodeData);
        }

    }

    @Override
    public String getToken() {
        return ((FirebaseInstanceId)target).getToken();
    }

    @Override
    public String getId() {
        return ((FirebaseInstanceId)target).getId();
    }

    @Override
    public void onSuccess(Object taskResult) {
        // Kind 18 turns a successful result into onCanceled on the target listener; every other
        // kind counts down the latch.
        switch(kind){
            case 18:
             ((OnTokenCanceledListener)target).onCanceled();
             break;
            default:
             ((CountDownLatch)target).countDown();
        }
    }

    /**
     * Failure and cancellation also count down, so a latch built with count 1 by the kind 19
     * constructor is released by whichever outcome arrives first.
     */
    @Override
    public void onFailure(Exception e) {
        ((CountDownLatch)target).countDown();
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch)target).countDown();
    }

    @Override
    public void onDelegateCreated(LifecycleDelegate delegate) {
        // target is the DeferredLifecycleHelper; zac receives the new delegate before any queued
        // action runs.
        DeferredLifecycleHelper helper = (DeferredLifecycleHelper) target;
        DeferredLifecycleHelper.zac(helper, delegate);
        // Run the actions queued before the delegate existed
        for (PendingAction action : (LinkedList<PendingAction>) DeferredLifecycleHelper.zab(helper)) {
            // zaa is called on the helper before each queued action.
            DeferredLifecycleHelper.zaa(helper);
            action.run();
        }
        // The queue is emptied only after every action has run, and zad is then given null.
        DeferredLifecycleHelper.zab(helper).clear();
        DeferredLifecycleHelper.zad(helper, null);
    }



    // json config handling

    public JSONObject readSettingsJson(){

        // Reads com.crashlytics.settings.json from the kit's files directory into one JSONObject;
        // target must be a Kit. Returns null when the file is missing, empty or unparsable, or on
        // any other exception, which is caught and logged.
        Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");

        JSONObject settingsJson = null;
                
        InputStream fis = null;
        try 
                {

            Kit kit = (Kit) target;
            PrefixedContext context = kit.context;
            // A kit without a context throws here, but the catch below turns that into a logged
            // error and a null result.
            if (context == null) {
                throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
            }
            kit.getIdentifier();
            context.getPackageName();
            File filesDir = context.getFilesDir();
            // If the directory cannot be made, filesDir becomes null and the file name is then
            // resolved on its own, relative to the working directory.
            if (!filesDir.exists() && !filesDir.mkdirs()) {
                Fabric.getLogger().isLoggable(Log.WARN, "Fabric");
                filesDir = null;
            }

            File settingsFile = new File(filesDir, "com.crashlytics.settings.json");

            if (settingsFile.exists()) {
            fis = new FileInputStream(settingsFile);

            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty file yields "", which JSONObject rejects, giving null.
            String contents = "\\A";
            java.util.Scanner scanner = new java.util.Scanner(fis).useDelimiter(contents);
            contents = scanner.hasNext() ? scanner.next() : "";

            settingsJson = new JSONObject(contents);
        } else {
                Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");
        }
                } catch (Exception ex) {
            Fabric.getLogger().logError("Fabric");
        } finally {
            // Runs on every path; fis is still null when the file was missing or the lookup threw.
            CommonUtils.closeQuietly(fis);
        }
                return settingsJson;
    }

    /**
     * Stores settingsJson, stamped with expiresAt, in the file readSettingsJson reads, replacing
     * its contents; target must be a Kit, and every exception is caught and logged.
     */
    public void writeCachedSettings(long expiresAt, JSONObject settingsJson){

            Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");

        Writer writer = null;
            try 
                {
                   // The caller's object is changed in place and keeps expires_at even if the
                   // write later fails.
                   settingsJson.put("expires_at", expiresAt);

                    Kit kit = (Kit) target;
                    PrefixedContext context = kit.context;
                    if (context == null) {
                        throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
                    }
                    kit.getIdentifier();
                    context.getPackageName();
                    File filesDir = context.getFilesDir();
                    if (!filesDir.exists() && !filesDir.mkdirs()) {
                        Fabric.getLogger().isLoggable(Log.WARN, "Fabric");
                        filesDir = null;
                    }

                    File settingsFile = new File(filesDir, "com.crashlytics.settings.json");
                    // FileWriter truncates any existing file before the new text is written.
                    writer = new FileWriter(settingsFile);
                    writer.write(settingsJson.toString());
                    writer.flush();
                } catch (Exception ex) {
                    Fabric.getLogger().logError("Fabric");
                } finally {
                    // Closes the writer on every path; it is null when the failure came before it
                    // was opened.
                    CommonUtils.closeQuietly(writer);
                }
    }







   // framed messages: 254 opens a frame, 252 closes it, 253 escapes a byte
    
    public byte readByte() throws IOException {
	
        // Data tokens are 0 to 255 and come back as a byte. An end marker inside a field throws
        // FrameChecksumException, a start marker throws FrameSizeException, which readRecord
        // catches to restart the frame, and end of stream throws EOFException.
        int value = readToken();

        switch (value) {
            case -3:
            throw new FrameChecksumException();
            case -2:
            throw new FrameSizeException();
            case -1:
            throw new EOFException();
            default:
            return (byte) (value & 0xFF);
        }
    }

        /**
         * Skips tokens until a start marker, then parses type, seq, flag, a 4-byte length, the
         * payload and a 2-byte trailer up to the end marker. The payload ends only at the end
         * marker; the parsed length does not bound it.
         */
        public Frame readRecord() throws IOException {

            while(true) {

                int token = readToken();

                if (token == -2) {

                    Frame frame = new Frame();

                    while(true) 
        
                    {

                        try {
    
                            // Each restart clears every field, so nothing from an aborted attempt
                            // carries into the returned frame.
                            frame.type = 0;
                            frame.seq = 0;
                            frame.flag = 0;
                            frame.length = 0;
                            frame.payload = ByteConstants.EMPTY_BYTES;
                            frame.trailer = 0;
                            frame.type = readByte();
                            frame.seq = readByte();
                            frame.flag = readByte();

                            // Big-endian: bytes 00 00 01 02 give ((0<<8|0)<<8|1)<<8|2 = 258.
                            for(int i = 0; i < 4; ++i) {
                                frame.length = frame.length << 8 | (long)(readByte() & 255);
                            }

                            // the last two bytes before the frame end are the trailer
                            byte[] heldBytes = new byte[]{readByte(), readByte()};
                            // The payload lags two bytes behind the input. Each new byte pushes
                            // the older held byte into payloadBuffer, so when the end marker arrives the
                            // held pair is the trailer. Example: A B C D then end gives payload A
                            // B and trailer C D.
                            ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();
    
                            while(true) {

                                token = readToken();
                                byte b;

                                if (token == -3) {
                                    // Example: held bytes 0x12 and 0x34 give trailer 0x1234, which
                                    // is 4660. An empty payload leaves the EMPTY_BYTES set above.
                                    frame.trailer = (heldBytes[0] & 255) << 8  | (heldBytes[1] & 255);
                                    payloadBuffer.flush();
                                    if (payloadBuffer.size() > 0) {
                                        frame.payload = payloadBuffer.toByteArray();
                                    }

                                        return frame;
                                }

                                if (token == -1) {
                                    throw new EOFException();
                                }

                                // A start marker inside the payload abandons this frame; break
                                // leaves the payload loop, and the retry loop parses a new frame
                                // from the bytes after the marker.
                                if (token == -2) {
                                    
                                    break;

                                } else {
                                    payloadBuffer.write(heldBytes[0]);
                                    b = (byte)(token & 255);
                                    heldBytes[0] = heldBytes[1];
                                    heldBytes[1] = b;
                                }

                            }

                        } catch (FrameChecksumException ex) {
                            // An end marker in the header or before the trailer's two bytes ends
                            // the read with this exception instead of resynchronising.
                            throw ex;
                        } catch (FrameSizeException ex) {
                            // A start marker seen by readByte in the header or trailer likewise
                            // restarts parsing right after it.
                            continue;
                        }
                    }
                }
    
                // End of stream between frames throws; end markers and stray data bytes before a
                // start marker are skipped.
                if (token == -1) {

                    throw new EOFException();
                }
            }
        }
    
        /**
         * target must be an OutputStream. Start and end markers go out raw and every other byte
         * through writeEscapedByte, so marker values never appear unescaped inside a frame.
         * frame.length is written as given, not derived from the payload.
         */
        public void writeRecord(Frame frame) throws IOException {

            OutputStream out = (OutputStream) target;

            out.write(254);
            writeEscapedByte(frame.type);
            writeEscapedByte(frame.seq);
            writeEscapedByte(frame.flag);
            long value = frame.length;
            // Only the low 32 bits are sent, most significant first: length 258 becomes 00 00 01
            // 02, matching the shifts in readRecord.
            byte[] chunk = new byte[]{(byte)((int)(value >> 24 & 255)), (byte)((int)(value >> 16 & 255)), (byte)((int)(value >> 8 & 255)), (byte)((int)(value & 255))};
            int count = chunk.length;
    
            int i;
            byte b;
    
            for(i = 0; i < count; ++i) {
                b = chunk[i];
                writeEscapedByte(b);
            }
    
            chunk = frame.payload;
            count = chunk.length;
    
            for(i = 0; i < count; ++i) {
                b = chunk[i];
                writeEscapedByte(b);
            }
    
            value = (long)frame.trailer;
            // High byte first, so readRecord rebuilds the trailer from its two held bytes in the
            // same order.
            chunk = new byte[]{(byte)((int)(value >> 8 & 255)), (byte)((int)(value & 255))};
            int trailerCount = chunk.length;
    
            for(int j = 0; j < trailerCount; ++j) {
                byte b2 = chunk[j];
                writeEscapedByte(b2);
            }
    
            out.write(252);
            // Flushed after each frame so the whole record leaves the stream's buffer.
            out.flush();
        }
    
        /**
         * Turns raw bytes into tokens: -1 end of stream, -2 start marker, -3 end marker, otherwise
         * a data value 0 to 255 with escapes undone. Example: 253 followed by 92 yields data 252.
         */
        public int readToken() throws IOException {

            InputStream in = (InputStream)target;

            int value = in.read();

            switch (value) {
                case -1:
                        return -1;
                case 252:
                        return -3;
                case 253:

                // Repeated escape bytes are skipped. A marker right after an escape keeps its
                // marker meaning, and any byte other than 92, 93 or 94 is returned unchanged.
                while (true){

                    value = in.read();

                    if (value == 253) {
                        continue;
                    }
    
                    switch (value) {
                        case -1:
                                return -1;
                        case 252:
                                return -3;
                        case 254:
                                return -2;
                        case 92:
                                return 252;
                        case 93:
                                return 253;
                        case 94:
                                return 254;
                        default:
                           return value;
                    }
                }
                default:
                case 254:
                   // Reached for plain bytes and for 254; 252 is handled above, so only 254
                   // becomes -2 here.
                   return 252 != value && 254 != value ? value : -2;
            }
        }
    
        public void writeEscapedByte(int data) throws IOException {

            OutputStream out = (OutputStream) target;

            // The switch compares the signed byte, where -4, -3 and -2 are 252, 253 and 254. Each
            // is sent as 253 followed by 92, 93 or 94; for example 0xFD goes out as 253 93 and
            // reads back as 253.
            byte b = (byte)(data & 255);
            switch (b) {
                case -4:
                        out.write(253);
                        out.write(92);
                        break;
                case -3:
                        out.write(253);
                        out.write(93);
                        break;
                case -2:
                        out.write(253);
                        out.write(94);
                        break;
                default:
                        // OutputStream.write keeps only the low 8 bits of data, the same bits b
                        // was taken from.
                        out.write(data);
                        break;
            }
        }
   
    

    // Thread Handling
     
   public void submitCallable(Callable callable){

       // Wraps the callable in BackgroundTask and drops the Future, so its result and exceptions
       // are not seen here. A rejected submission, for example after shutdown, is swallowed.
       try {
           ((ExecutorService)target).submit(new BackgroundTask(2, callable));

         } catch (RejectedExecutionException e) {
           Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
         }
   }
    
   public void submitRunnable(Runnable runnable){

        // Same as submitCallable, but the Runnable is wrapped in LoggingRunnable.
        try {
    
        ((ExecutorService)target).submit(new LoggingRunnable(runnable, 0));
    
          } catch (RejectedExecutionException e) {
            Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
            }
          
   }

    public Object runBlocking(Callable callable) {

        // A null result cannot be told apart from a callable that itself returned null.
        try {

            // Comparing loopers tells whether this call runs on the main thread.
            Looper mainLooper = Looper.getMainLooper();
            Looper looper = Looper.myLooper();

            ExecutorService executor = (ExecutorService)target;

            // A timeout, interruption or exception from the callable lands in a catch and returns
            // null; a timed-out task is not cancelled and may keep running.
            try {
                // on the main thread wait at most 4 seconds
                return  mainLooper == looper ? executor.submit(callable).get(4L, TimeUnit.SECONDS) : executor.submit(callable).get();
            } catch (RejectedExecutionException e) {
    
                Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
                return null;
                
            } catch (Exception e) {
    
                Fabric.getLogger().logError("CrashlyticsCore");
                return null;
                
            }
        } catch (RejectedExecutionException e) {

            Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
            return null;

        } catch (Exception e) {

            Fabric.getLogger().logError("CrashlyticsCore");
            return null;

        }
  }
   

}
