/*
 * A Runnable queued on a ListenerAdapter's single worker thread to deliver one opened or closed
 * event to a listener. If the listener throws, the exception is wrapped in a
 * JKPPEventHandlerException and reported through the adapter's onError as code 7, so it does not
 * reach the executor.
 */
package app.bluetooth;

import com.renvetro.jkpp.JKPPComm;

import java.util.HashMap;
import java.util.Map;

public final class EventTask implements Runnable {

    // 0 dispatches onOpened, anything else onClosed
    public final int action;

    public final ListenerAdapter adapter;

    public final FrameEventListener listener;

    public final JkppConnection connection;

    /**
     * The session map, passed to the listener unchanged. The constructor takes a HashMap, and run
     * casts it back.
     */
    public final Map extras;

    public EventTask(
            ListenerAdapter adapter,
            FrameEventListener listener,
            JkppConnection connection,
            HashMap extras,
            int action
    ) {
        this.action = action;
        this.adapter = adapter;
        this.listener = listener;
        this.connection = connection;
        this.extras = extras;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                try {
                    this.listener.onOpened(this.connection, (HashMap) this.extras);
                } catch (Exception error) {
                    ListenerAdapter adapter = this.adapter;
                    // The error is reported against the adapter's own connection rather than the
                    // connection stored in this task.
                    adapter.onError(adapter.connection.self, 7, new JKPPComm.JKPPEventHandlerException(error));
                }
                return;
            }
            default: {
                try {
                    this.listener.onClosed(this.connection, (HashMap) this.extras);
                } catch (Exception error) {
                    ListenerAdapter adapter = this.adapter;
                    adapter.onError(adapter.connection.self, 7, new JKPPComm.JKPPEventHandlerException(error));
                }
                return;
            }
        }
    }
}
