// Stand-in for the Huawei IAP SDK's error: a store return code with its status.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(int statusCode) {
        super("IAP return code " + statusCode);
        status = new Status(statusCode);
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
