// Stand-in for the Huawei SDK's Task: the store's answer, handed to the listeners later on the
// main thread, as the real service answers asynchronously.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception error;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (error == null) main.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) main.post(() -> listener.onFailure(error));
        return this;
    }
}
