/*
 * Abstract contract for a kit: subclasses supply the background work, the identifier and the
 * version, and other code assigns the public context field. No logic lives here.
 */
package app.lifecycle;

/**
 * Base of a kit: one library module with its identifier, version and background initialization.
 * context is the kit's sandboxed context (files, preferences and databases under the kit's own
 * names); it is null until the kit is set up.
 */
public abstract class Kit {
    public PrefixedContext context;

    public abstract Object doInBackground();

    public abstract String getIdentifier();

    public abstract String getVersion();
}
