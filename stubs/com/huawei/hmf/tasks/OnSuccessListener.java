// Stand-in for the Huawei task listener (no registry here serves the Huawei SDK).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
