/*
 * A plain mutable holder with public fields and no validation of code or payload.
 */
package app.events;

/**
 * A message for BluetoothHelper.handleMessage: code 0 carries payload as an update, any other code
 * names the job to run.
 */
public final class BluetoothEvent {
    public int code;
    public Object payload;
}
