/*
 * A single mutable slot. The field has no locking of its own; every caller must synchronize on the
 * holder.
 */
package app.usen.compat;

/**
 * A holder whose value is read and replaced under the holder's own lock.
 */
public final class SyncRef {
    public Object value;
}
