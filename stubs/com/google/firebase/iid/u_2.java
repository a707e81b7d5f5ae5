package com.google.firebase.iid;

/**
 * Stand-in for firebase-iid's obfuscated request maker of the instance id: it sends its requests
 * through the messenger client c.
 */
public final class u_2 {
    public final c c;

    public u_2(c client) {
        this.c = client;
    }
}
