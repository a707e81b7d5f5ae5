/*
 * Describes an analytics network call: it hands the kit, host, URL and request factory to
 * AbstractSpiCall with a fixed value of 2, and keeps the API key.
 */
package answers;

import app.lifecycle.FabricDefaults;
import app.common.AbstractSpiCall;
import app.lifecycle.Kit;

public final class AnalyticsSpiCall extends AbstractSpiCall
{

    public final String apiKey;

    public AnalyticsSpiCall(Kit kit, String protocolAndHost, String url, FabricDefaults requestFactory, String apiKey)
    {
        super(kit, protocolAndHost, url, requestFactory, 2);
        this.apiKey = apiKey;
    }
}
