/*
 * Lists the kinds of analytics events, from lifecycle stages to crash, install, custom and
 * predefined.
 */
package answers;

public enum EventType
{
    START,
    RESUME,
    PAUSE,
    STOP,
    CRASH,
    INSTALL,
    CUSTOM,
    PREDEFINED;

    EventType()
    {
    }
}
