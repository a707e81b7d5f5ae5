package com.google.firebase.iid;

/**
 * Stand-in for firebase-iid's obfuscated request maker of the instance id: it sends its requests
 * through the messenger client (client).
 */
public final class InstanceIdRpc {
    public final MessengerIpcClient client;

    public InstanceIdRpc(MessengerIpcClient client) {
        this.client = client;
    }
}
