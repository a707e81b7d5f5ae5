package app.lifecycle;

/**
 * A type Dispatcher implements. Nothing calls a member through it, so it has none.
 */
public interface DispatcherRole {
}
