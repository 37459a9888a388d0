// Stand-in for the Huawei app update SDK's callback (no registry here serves the Huawei SDK).
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {
    void onUpdateInfo(Intent intent);
    void onMarketInstallInfo(Intent intent);
    void onMarketStoreError(int responseCode);
    void onUpdateStoreError(int responseCode);
}
