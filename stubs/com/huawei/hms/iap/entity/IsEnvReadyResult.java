// Stand-in for the Huawei IAP SDK's entity: the store is ready.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
