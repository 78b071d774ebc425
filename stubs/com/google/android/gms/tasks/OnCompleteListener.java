/*
 * Stand-in for play-services-tasks, brought along with the fused location stand-in: a task that
 * is already complete when it is handed out.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
