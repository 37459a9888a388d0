/*
 * Sends the in-app purchase client's requests and hands each answer to a callback. Each request
 * method builds its request object, sets the price type and its other fields, and passes the
 * returned task to listen. listen sends a success to onSuccess and a failure to onFail. The
 * methods return at once and share no state. startResolutionForResult is the one step that opens
 * the store's own screen, and it works from a status.
 */
package com.sydafen.rapicube.hw;

import android.app.Activity;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * The IAP client's requests as HwIap makes them; each answer reaches the callback later.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    /**
     * Both listeners sit on the same task, so a request's result reaches the caller only through
     * these two callback methods, never as a return value.
     */
    private static <T> void listen(Task<T> task, final IapApiCallback<T> callback) {
        task.addOnSuccessListener(callback::onSuccess).addOnFailureListener(callback::onFail);
    }

    public static void isEnvReady(IapClient client, final IapApiCallback<IsEnvReadyResult> callback) {
        listen(client.isEnvReady(), callback);
    }

    public static void obtainOwnedPurchases(IapClient client, int type, String continuationToken,
                                            final IapApiCallback<OwnedPurchasesResult> callback) {
        // The price type and the continuation token go onto the request unchanged; no default is
        // filled in for either.
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        req.setContinuationToken(continuationToken);
        listen(client.obtainOwnedPurchases(req), callback);
    }

    public static void obtainProductInfo(IapClient client, List<String> productIds, int type,
                                         final IapApiCallback<ProductInfoResult> callback) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(type);
        req.setProductIds(productIds);
        listen(client.obtainProductInfo(req), callback);
    }

    public static void createPurchaseIntent(IapClient client, String productId, int type,
                                            final IapApiCallback<PurchaseIntentResult> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(type);
        listen(client.createPurchaseIntent(req), callback);
    }

    /**
     * Opens the store's own screen; its answer comes back to onActivityResult under requestCode.
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        // A null status, or one without a resolution, has no screen to open, so only a log line is
        // written and onActivityResult gets nothing under requestCode.
        if (status == null || !status.hasResolution()) {
            Log.e(TAG, "no resolution");
            return;
        }
        status.startResolutionForResult(activity, requestCode);
    }
}
