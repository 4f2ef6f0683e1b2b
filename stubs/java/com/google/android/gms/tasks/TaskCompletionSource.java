// Stand-in for Play services tasks' TaskCompletionSource: completes its Task once.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> mTask = new Task<>();

    public Task<T> getTask() {
        return mTask;
    }

    public boolean trySetResult(T result) {
        return mTask.complete(result, null);
    }

    public boolean trySetException(Exception e) {
        return mTask.complete(null, e);
    }
}
