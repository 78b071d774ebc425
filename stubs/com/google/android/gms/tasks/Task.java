/*
 * Stand-in for play-services-tasks, brought along with the fused location stand-in: a task that
 * is already complete when it is handed out.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A finished task: its result, or the exception that stopped it. */
public final class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * On a failed task this stub returns the stored result; the library throws
     * RuntimeExecutionException wrapping the exception.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** The listener hears of it on the main thread, after the caller returns. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }
}
