// Stand-in for the Huawei JOS entry point (no registry here serves the Huawei SDK).
package com.huawei.hms.jos;

import android.app.Activity;

public class JosApps {
    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
