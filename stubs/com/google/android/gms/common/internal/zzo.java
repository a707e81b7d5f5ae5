package com.google.android.gms.common.internal;

import android.content.ComponentName;

import java.util.Objects;

/**
 * Stand-in for play-services-basement's obfuscated service-connection key: which service to bind
 * (by action and package, or by component name). Keys with the same values are equal, so one
 * connection is shared per service. zza gives the component name, zzc the package.
 */
public final class zzo {
    private final String action;
    private final String packageName;
    private final ComponentName componentName;

    public zzo(String action, String packageName, ComponentName componentName) {
        this.action = action;
        this.packageName = packageName;
        this.componentName = componentName;
    }

    public ComponentName zza() {
        return componentName;
    }

    public String zzc() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof zzo)) {
            return false;
        }
        zzo other = (zzo) o;
        return Objects.equals(action, other.action) && Objects.equals(packageName, other.packageName)
                && Objects.equals(componentName, other.componentName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, packageName, componentName);
    }

    /**
     * Falls back to the component's toString form, and "null" when both are null; the library uses
     * flattenToString and requires a component.
     */
    @Override
    public String toString() {
        return action != null ? action : String.valueOf(componentName);
    }
}
