// Stand-in for the Huawei IAP SDK's helper: reads the store's return code from a result intent.
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data.getIntExtra("returnCode", 60000);
    }
}
