/*
 * Starts an app update check through the platform update client and turns its callbacks into an
 * update dialog or a "no new version" message. The static level records whether a check is pending
 * and how loudly it should report: DEFAULT_VALUE means idle, and NO_UI, HAS_UI and FORCE are
 * rising levels. checkUpdate sets level when it starts a check, or raises it while one is pending.
 * The callbacks put it back to idle, so at most one request is outstanding.
 */
package com.sydafen.rapicube.hw;

import android.content.Intent;
import android.util.Log;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.sydafen.rapicube.MainActivity;
import com.sydafen.rapicube.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class AppUpdate implements CheckUpdateCallBack {

    public static final int NO_UI = 1;
    public static final int HAS_UI = 2;
    public static final int FORCE = 3;
    private static final int DEFAULT_VALUE = 0;
    /**
     * Static, so it is shared by every AppUpdate instance and every activity that calls
     * checkUpdate.
     */
    private static int level = DEFAULT_VALUE;

    /**
     * Weak so that a pending callback does not keep the activity alive; it may already be gone
     * when the result arrives.
     */
    private WeakReference<MainActivity> weakMainActivity;

    public AppUpdate(MainActivity apiActivity) {
        this.weakMainActivity = new WeakReference<>(apiActivity);
    }

    public static void checkUpdate(MainActivity activity, int msgLevel) {
        // A non-default level means a check is already in flight, so no second request is sent.
        if (DEFAULT_VALUE == level) {
            level = msgLevel;
            // 获取AppUpdateClient实例
            AppUpdateClient appsClient = JosApps.getAppUpdateClient(activity);
            //调用检测新版本方法
            appsClient.checkAppUpdate(activity, new AppUpdate(activity));
            if (level >= HAS_UI) {
                activity.showMessage(R.string.check_update);
            } else {
                Log.i("AppUpdate", "checkAppUpdate");
            }
        } else {
            // Example: a check is pending at NO_UI and the user asks at HAS_UI. The message that
            // was skipped before is shown now, and level becomes HAS_UI so the result will be
            // reported. An equal or lower msgLevel changes nothing.
            if (level < msgLevel) { //仅在请求是手动操作，从无UI升到有UI，或从有UI升到强制升级时，更新请求等级
                if (level == NO_UI) {
                    activity.showMessage(R.string.check_update);
                }
                level = msgLevel;
            }
        }
    }

    public static void checkUpdatePop(MainActivity activity, ApkUpgradeInfo upgradeInfo, boolean forced) {
        // 显示更新弹框
        // Context context，ApkUpgradeInfo info，boolean Force
        AppUpdateClient appsClient = JosApps.getAppUpdateClient(activity);
        // forced is true only when the pending level reached FORCE.
        appsClient.showUpdateDialog(activity, upgradeInfo, forced);
    }

    //Applicable to an application implements the UpdateCallBack api
    @Override
    public void onUpdateInfo(Intent intent) {
        if (intent != null) {
            MainActivity activity = null;
            if (weakMainActivity != null && weakMainActivity.get() != null) {
                activity = weakMainActivity.get();
            }
            intent.getIntExtra("status", 0);
            intent.getIntExtra("failcause", 0);
            intent.getStringExtra("failreason");
            Serializable info = intent.getSerializableExtra("updatesdk_update_info");

            // An ApkUpgradeInfo extra is treated as an available update; a missing extra or any
            // other type takes the no-update path.
            if (info instanceof ApkUpgradeInfo) {
                ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                if (activity != null)
                    checkUpdatePop(activity, upgradeInfo, level == FORCE);
            } else {
                if (level >= HAS_UI && activity != null) {
                    activity.showMessage(R.string.no_new_version);
                }
            }
            // Reset only for a non-null intent, after the result has been acted on.
            level = DEFAULT_VALUE;
        }
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
        // The other outcomes also return to idle, so the next checkUpdate sends a fresh request.
        level = DEFAULT_VALUE;
    }

    @Override
    public void onMarketStoreError(int responseCode) {
        level = DEFAULT_VALUE;
    }

    @Override
    public void onUpdateStoreError(int responseCode) {
        level = DEFAULT_VALUE;
    }
}
