/*
 * Stand-in for Google Play services' Tasks API: complete tasks.
 */
package com.google.android.gms.tasks;

/**
 * Lacks the real class's await, forCanceled and whenAll.
 */
public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<TResult>();
        source.setResult(result);
        return source.getTask();
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<TResult>();
        source.setException(exception);
        return source.getTask();
    }
}
