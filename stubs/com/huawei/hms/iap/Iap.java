// Stand-in for the Huawei IAP SDK's entry point (no registry here serves the Huawei SDK).
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
