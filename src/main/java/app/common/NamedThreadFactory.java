/*
 * A ThreadFactory that draws its numbers from a shared AtomicLong, so factories that share one
 * counter never repeat a number.
 */
package app.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes daemon threads named after the given prefix and a running number ("name1", "name2"...).
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final AtomicLong count;

    public NamedThreadFactory(String name, AtomicLong count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // getAndIncrement returns the old value, so a counter that starts at 1 names the first
        // thread name1.
        Thread thread = new Thread(runnable, name + count.getAndIncrement());
        // Daemon threads do not keep the process alive once the other threads have ended.
        thread.setDaemon(true);
        return thread;
    }
}
