// Stand-in for the Huawei IAP client: a store that is ready and holds no purchase for this user.
// It offers a product or an owned purchase only when a test puts one in its lists; a purchase
// opens the store's screen, whose result (cancelled unless the result says otherwise) comes back
// through onActivityResult. It signs nothing, so no purchase it reports verifies.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    /** Products on sale; empty unless a test adds one. */
    public static final List<ProductInfo> products = new ArrayList<>();
    /** Owned purchases as data and signature, paired by index; empty unless a test adds one. */
    public static final List<String> ownedData = new ArrayList<>();
    public static final List<String> ownedSignatures = new ArrayList<>();

    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(), null);
    }

    /**
     * Ignores price type and token; all owned purchases come in one page.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return new Task<>(new OwnedPurchasesResult(ownedData, ownedSignatures), null);
    }

    /**
     * Ignores the price type, which the real store matches products against.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo p : products) {
            if (req.getProductIds().contains(p.getProductId())) found.add(p);
        }
        return new Task<>(new ProductInfoResult(found), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        for (ProductInfo p : products) {
            if (p.getProductId().equals(req.getProductId())) {
                return new Task<>(new PurchaseIntentResult(new Status(0)), null);
            }
        }
        return new Task<>(null, new IapApiException(60001));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", 60000),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }
}
