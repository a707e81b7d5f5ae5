package android.support.v4.media.session;

/**
 * A type Dispatcher implements. Nothing calls a member through it, so it has none.
 */
public interface r_2 {
}
