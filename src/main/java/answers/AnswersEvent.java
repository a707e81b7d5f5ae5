/*
 * Holds one analytics event: client metadata, a timestamp, the event type, and optional details
 * and custom attributes maps. toString builds a readable form once and caches it.
 */
package answers;

import java.util.Map;

public final class AnswersEvent
{

    public final Map customAttributes;
    public final Map details;
    public final EventType type;
    public final ClientInfo metadata;
    public final long timestamp;
    /**
     * Filled lazily by toString and reused afterwards. The fields it reads are final, so the
     * cached text stays accurate unless the maps themselves are changed.
     */
    public String cachedString;

    public AnswersEvent(ClientInfo metadata, long timestamp, EventType type, Map details, Map customAttributes)
    {
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.type = type;
        this.details = details;
        this.customAttributes = customAttributes;
    }


    @Override
    public final String toString()
    {
        if (cachedString == null)
        {
            // customType, predefinedType and predefinedAttributes always print as null.
            cachedString = (new StringBuilder("[")).append(AnswersEvent.class.getSimpleName()).append(": timestamp=").append(timestamp).append(", type=").append(type).append(", details=").append(details).append(", customType=").append((String) null).append(", customAttributes=").append(customAttributes).append(", predefinedType=").append((String) null).append(", predefinedAttributes=").append((String) null).append(", metadata=[").append(metadata).append("]]").toString();
        }
        return cachedString;
    }
}
