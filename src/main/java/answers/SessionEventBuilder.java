/*
 * Collects the inputs for one event: its type, a creation time in epoch milliseconds, and details
 * and custom attributes that callers assign after construction.
 */
package answers;

import java.util.Map;

public final class SessionEventBuilder
{

    public Map customAttributes;
    public Map details;
    public final EventType type;
    public final long timestamp;

    public SessionEventBuilder(EventType type)
    {
        this.type = type;
        {
            timestamp = System.currentTimeMillis();
        }
        details = null;
        customAttributes = null;
    }
}
