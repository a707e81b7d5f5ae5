package com.google.android.gms.dynamic;

import android.os.Bundle;

import java.util.LinkedList;

/**
 * Stand-in for play-services-base's DeferredLifecycleHelper, with the accessors the code uses
 * when the delegate arrives: zac stores the delegate, zaa reads it, zab gives the queue of
 * lifecycle actions held back until then, zad replaces the saved state kept for it.
 */
public class DeferredLifecycleHelper {
    private LifecycleDelegate delegate;
    private Bundle savedState;
    private final LinkedList pending = new LinkedList();

    public static LifecycleDelegate zaa(DeferredLifecycleHelper helper) {
        return helper.delegate;
    }

    public static LinkedList zab(DeferredLifecycleHelper helper) {
        return helper.pending;
    }

    public static void zac(DeferredLifecycleHelper helper, LifecycleDelegate delegate) {
        helper.delegate = delegate;
    }

    public static void zad(DeferredLifecycleHelper helper, Bundle savedState) {
        helper.savedState = savedState;
    }
}
