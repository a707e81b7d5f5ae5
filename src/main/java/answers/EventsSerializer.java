/*
 * Holds only the kit context given at construction and has no methods of its own.
 */
package answers;

import app.lifecycle.PrefixedContext;

/**
 * Turns events into the bytes stored for sending: one UTF-8 JSON record each, as
 * SessionEventFileManager writes them. Kept with the kit's context.
 */
public final class EventsSerializer {
    public final PrefixedContext context;

    public EventsSerializer(PrefixedContext context) {
        this.context = context;
    }
}
