/*
 * Static helpers read channel and queue data from the application-wide PlaybackManager core.
 * queryItems builds MenuItem filters from a CommandRequest, asks the ChannelManager for matching
 * channels and pages them with sliceList. getUpcomingItems copies a small window of the queue
 * around the current position, and lookupValue reads CacheHolder's shared entries. The instance
 * side serves several interfaces at once: tab callbacks that ignore or refuse, MenuItem accessors
 * that cast without a check, and executor factories that build fixed-size pools.
 */
package app.drawable;

import app.bluetooth.ChannelManager;
import app.cache.CacheHolder;
import app.channel.QueueTrack;
import app.channel.MenuItem;
import app.ui.PlaybackManager;
import app.tab.Tab;
import app.tab.TabListener;

import request.ChunkRequest;
import request.CommandRequest;

import com.google.android.gms.internal.base.zaq;
import com.google.android.gms.internal.firebase_messaging.zzb;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RemoteItemSource implements zaq, zzb, TabListener {
    public static List queryItems(CommandRequest query, int type) {
        MenuItem groupFilter = null;
        // The genre filter always carries query.groupCode. The group filter is created only when
        // subGroupCode is set, and null is passed in its place otherwise.
        MenuItem genreFilter = new MenuItem();
        genreFilter.groupCode = query.groupCode;
        String subGroupCode = query.subGroupCode;
        if (null != subGroupCode) {
            groupFilter = new MenuItem();
            groupFilter.groupCode = subGroupCode;
        }
        PlaybackManager core = UsenApplication.core;
        ArrayList channels = null;
        // Type 1 passes the genre filter first and type 0 passes the group filter first. Any other
        // type leaves channels null, so an empty list is returned.
        switch (type){
            case 1:
                // The storage owner is cast to ChannelManager, so an owner of another type throws
                // ClassCastException.
                channels = ((ChannelManager) core.localStorage.owner).queryChannelsByGenreAndCategory(genreFilter, groupFilter);
                break;
            case 0:
                channels = ((ChannelManager) core.localStorage.owner).queryChannelsByGenreAndCategory(groupFilter, genreFilter);
                break;
        }

        // A start equal to the size still reaches sliceList and gives an empty slice there.
        if (null == channels || channels.size() < query.offset){
            return new ArrayList(0);
        }
        // Example: 30 channels, offset 10, limit 20 gives channels 10 to 19, while limit 0 returns
        // the whole list from index 0, ignoring the offset.
        return sliceList(channels, query.offset, query.limit);
    }

    // "count" is used as an exclusive end index, clamped to the list size
    public static List sliceList(ArrayList arrayList, int start, int count) {
        // If count is 0, or count is below start, the list itself is returned, not a copy. E.g.
        // 10 items, start 2, count 20 gives items 2 to 9.
        if (0 != count && count >= start) {
            // subList is a view of the source, so it is copied into a new list. A start past the
            // list size would make subList throw, and queryItems prevents that with its offset
            // check.
            return new ArrayList(arrayList.subList(start, (arrayList.size() < count) ? arrayList.size() : count));
        }
        // Because the argument itself is returned here, changes to the result also change the
        // source list.
        return arrayList;
    }

    /**
     * The cast throws ClassCastException if the stored value is not a String.
     */
    public static String lookupValue(ChunkRequest key) {
        CacheHolder instance = CacheHolder.instance;
        // The lookup key is key, then the separator, then kind, in that order.
        return (String)instance.entries.get(key.key + CacheHolder.keySeparator + key.kind);
    }

    // Returns the entries from one before the current position up to five after it
    public static ArrayList getUpcomingItems() {
        ArrayList<QueueTrack> upcomingEntries = null;
        PlaybackManager core = UsenApplication.core;
        // settingsState.first is read as an ArrayList of QueueTrack entries, and
        // settingsState.number as the current index into it.
        ArrayList entries = (ArrayList) core.settingsState.first;
        if (entries != null && entries.size() != 0) {
            int capacity = core.settingsState.number;
            // Needs more entries than capacity and a positive capacity, otherwise the result is
            // empty. E.g. capacity 3 with 10 entries returns indices 2 to 8.
            if (entries.size() > capacity && capacity > 0) {
                upcomingEntries = new ArrayList<>();
                // The window runs from number-1 to number+5 inclusive, at most seven entries, and
                // stops at the list end. For example, capacity 8 with 10 entries gives indices 7
                // to 9.
                for (int i = (core.settingsState.number - 1); i <= (5 + core.settingsState.number); i++) {
                    if (i >= ((ArrayList) core.settingsState.first).size()) {
                        break;
                    }
                    // Each element is cast to QueueTrack, so an element of another type throws
                    // ClassCastException.
                    upcomingEntries.add((QueueTrack)((ArrayList) core.settingsState.first).get(i));
                }
            }
        }
        // A fresh empty list is returned instead of null, so callers can iterate the result
        // directly.
        if (upcomingEntries == null){
            return new ArrayList(0);
        }else{
            return upcomingEntries;
        }
    }

    @Override
    public void onTabSelected(Tab tab, boolean userAction) {
    }

    @Override
    public boolean canUnselectTab(Tab tab) {
        // No tab can be unselected through this listener.
        return false;
    }

    /**
     * Throws ClassCastException unless obj is a MenuItem.
     */
    public int getOrder(Object obj) {
        return ((MenuItem) obj).order;
    }

    /**
     * Like getOrder, this casts without a check, so only MenuItem arguments work.
     */
    public boolean isFooter(Object obj) {
        return ((MenuItem) obj).footer;
    }

    @Override
    public ExecutorService zaa(ThreadFactory threadFactory, int ignored) {
        // The second argument is ignored, so the pool always has one thread.
        return zac(1, threadFactory, 1);
    }

    @Override
    public ExecutorService zab(int poolSize, int priority) {
        // Both arguments are ignored: always four threads with the default factory.
        return zac(4, Executors.defaultThreadFactory(), 2);
    }

    @Override
    public ExecutorService zac(int poolSize, ThreadFactory threadFactory, int ignored) {
        // With an unbounded queue the pool never grows past poolSize. Idle core threads still exit
        // after 60 seconds.
        ExecutorService service = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        ((ThreadPoolExecutor) service).allowCoreThreadTimeOut(true);
        // The wrapper stops callers casting back to reconfigure the pool.
        return Executors.unconfigurableExecutorService(service);
    }

    @Override
    public ExecutorService zza(ThreadFactory threadFactory, int ignored) {
        // Builds the same single-thread pool as zaa: an unbounded queue, a 60-second idle timeout
        // on its one thread, and a wrapper that blocks reconfiguration.
        ExecutorService service = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        ((ThreadPoolExecutor) service).allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(service);
    }

    @Override
    public ScheduledExecutorService zza(int poolSize, ThreadFactory threadFactory, int ignored) {
        // poolSize is ignored; the pool always has a single thread.
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, threadFactory));
    }
}
