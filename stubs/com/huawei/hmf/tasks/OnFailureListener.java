// Stand-in for the Huawei task listener (no registry here serves the Huawei SDK).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
