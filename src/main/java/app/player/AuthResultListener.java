/*
 * Single-method callback that receives one of the three int result codes.
 */
package app.player;

/**
 * Told the outcome of a native player call: 0 started, 1 stopped, 2 error.
 */
public interface AuthResultListener {

    void onAuthResult(int result);

}
