package com.google.android.gms.tasks;

/**
 * Stand-in for the obfuscated listener of play-services-tasks that waits on a task: it hears both
 * the failure and the cancellation of a task (the success side is OnSuccessListener, which its
 * implementers add themselves). Built on the real OnFailureListener and OnCanceledListener, so an
 * implementer can be given to Task.addOnFailureListener / addOnCanceledListener.
 */
public interface b extends OnFailureListener, OnCanceledListener {
}
