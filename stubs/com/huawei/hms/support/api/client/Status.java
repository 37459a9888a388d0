// Stand-in for the Huawei SDK's Status: a resolution is the store's own screen, started for a
// result; the stand-in store has no screen, so the intent reaches no one and its result carries
// the store's answer as the extra "returnCode".
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

public class Status {
    public static final String ACTION = "com.huawei.hms.iap.STORE";
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Always true, unlike the real Status, which needs a pending intent.
     */
    public boolean hasResolution() {
        return true;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION), requestCode);
    }
}
