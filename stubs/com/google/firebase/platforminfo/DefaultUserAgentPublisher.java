package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;

import java.util.Iterator;
import java.util.Set;

import app.library.version.LibraryVersion;

/**
 * Stand-in for firebase-common's DefaultUserAgentPublisher. Its component factory
 * (_lambda$component$0) builds the publisher from the library versions registered in the
 * component container; the publisher's user agent is "name/version" of each, joined by spaces.
 */
public class DefaultUserAgentPublisher {
    public final String userAgent;

    DefaultUserAgentPublisher(Set<LibraryVersion> versions) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = versions.iterator();
        while (it.hasNext()) {
            LibraryVersion version = it.next();
            sb.append(version.libraryName).append('/').append(version.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        this.userAgent = sb.toString();
    }

    public static DefaultUserAgentPublisher _lambda$component$0(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class));
    }
}
