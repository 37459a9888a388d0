// Stand-in for the Huawei app update client: the update service finds no update unless a test
// sets one in `update`. It answers later on the main thread, as the real service does.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static ApkUpgradeInfo update = null;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Intent intent = new Intent();
        intent.putExtra("status", update == null ? 3 : 7);
        if (update != null) intent.putExtra("updatesdk_update_info", update);
        new Handler(Looper.getMainLooper()).post(() -> callback.onUpdateInfo(intent));
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forced) {
        new AlertDialog.Builder(context).setTitle("Update").setMessage(info.getVersion())
                .setCancelable(!forced).show();
    }
}
