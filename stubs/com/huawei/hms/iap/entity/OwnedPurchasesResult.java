// Stand-in for the Huawei IAP SDK's page of owned purchases; the stand-in store has one page.
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> data;
    private final List<String> signatures;

    public OwnedPurchasesResult(List<String> data, List<String> signatures) {
        this.data = new ArrayList<>(data);
        this.signatures = new ArrayList<>(signatures);
    }

    public List<String> getInAppPurchaseDataList() {
        return data;
    }

    public List<String> getInAppSignature() {
        return signatures;
    }

    /**
     * Always null, unlike the real result, which gives a token while pages remain.
     */
    public String getContinuationToken() {
        return null;
    }
}
