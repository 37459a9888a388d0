/*
 * Drives the purchase of the single product rapicube01 through the IAP client and mirrors
 * ownership into MainActivity. queryIsReady creates the client; queryPurchases, queryProducts and
 * gotoBuy use mClient and so depend on it having run first. Owned purchases are fetched page by
 * page, and each record CClib.addPurchase accepts marks the activity paid and disables its buy
 * menu item. Product info opens the buy dialog, and gotoBuy launches the purchase screen. Failures
 * go to handle, and activity.buycode gates them: at 1 or less, readiness and purchase-query
 * failures are silent.
 */
package com.sydafen.rapicube.hw;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.sydafen.rapicube.CClib;
import com.sydafen.rapicube.MainActivity;
import com.sydafen.rapicube.R;

import java.util.ArrayList;
import java.util.List;

public class HwIap {
    /**
     * Request codes passed to startResolutionForResult; the activity gets the outcome back under
     * the same code.
     */
    public static final int REQ_CODE_BUY = 4002;
    public static final int REQ_CODE_LOGIN = 2001;
    public static final int SOLVED = 0;
    private static final String HIDDEN_LEVEL_PRODUCTID = "rapicube01";
    private String TAG = "HwIap";
    MainActivity activity;
    /**
     * Stays null until queryIsReady runs.
     */
    IapClient mClient = null;
    private boolean isHiddenLevelPurchased = false;

    public HwIap(MainActivity act) {
        activity = act;
    }

    public void queryIsReady() {
        if (mClient == null) {
            mClient = Iap.getIapClient(activity);
        }
        // On success, control passes to activity.onIapReady, which decides what to query next.
        IapRequestHelper.isEnvReady(mClient, new IapApiCallback<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                activity.onIapReady();
            }

            @Override
            public void onFail(Exception e) {
                if (activity.buycode <= 1) return;
                handle(e);
            }
        });
    }

    public void queryPurchases(final String continuationToken) {
        // The 1 is the product type, the same one passed by queryProducts and gotoBuy; a null
        // continuationToken starts from the first page.
        IapRequestHelper.obtainOwnedPurchases(mClient, 1,
                continuationToken, new IapApiCallback<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        Log.i(TAG, "obtainOwnedPurchases, success");
                        checkHiddenLevelPurchaseState(result);

                        // If continuationToken is not null, call obtainOwnedPurchases to get the owned products
                        // continuationToken indicates the location of the product obtained this time
                        if (result != null && !TextUtils.isEmpty(result.getContinuationToken())) {
                            // Each page is applied before the next is requested; an empty or null
                            // token ends the recursion.
                            queryPurchases(result.getContinuationToken());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(TAG, "obtainOwnedPurchases, type=1, " + e.getMessage());
                        if (activity.buycode <= 1) return;
                        handle(e);
                    }
                });
    }

    private void checkHiddenLevelPurchaseState(OwnedPurchasesResult result) {
        if (result == null || result.getInAppPurchaseDataList() == null) {
            Log.i(TAG, "result is null");
        } else {
            // 接口调用成功，获取当前处于已购买状态的商品数据。
            List<String> purchaseDataList = result.getInAppPurchaseDataList();
            List<String> signatureList = result.getInAppSignature();
            // Counts records accepted on this page only, so with several pages the reset below is
            // decided per page.
            int fine = 0;
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String data = purchaseDataList.get(i);
                // Signatures are matched to purchase records by index.
                String signature = signatureList.get(i);
                if (CClib.addPurchase(1, data, signature)) {
                    fine++;
                    activity.paid = true;
                    activity.menus.buy.setEnabled(false);
                } else if (activity.buycode == 3) Toast.makeText(activity, "verify signature error", Toast.LENGTH_SHORT).show();
            }
            // 没有验证通过的购买记录时，回到未购买状态
            if (fine == 0 && activity.buycode == 3) {
                activity.buycode = 2;
                activity.onIapReady();
            }
        }
    }

    public void queryProducts() {
        List<String> productIds = new ArrayList<String>();

        productIds.add(HIDDEN_LEVEL_PRODUCTID);

        IapRequestHelper.obtainProductInfo(mClient, productIds, 1, new IapApiCallback<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                Log.i(TAG, "obtainProductInfo, success");

                if (result == null || result.getProductInfoList() == null || result.getProductInfoList().isEmpty()) {
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                } else {
                    // Only one id was requested, so the first entry is the product.
                    ProductInfo info = result.getProductInfoList().get(0);
                    // The product name, not its id, is what reaches showBuyDialog as its first
                    // argument.
                    String productId = info.getProductName();
                    String price = info.getPrice();
                    String tips = info.getProductDesc();

                    activity.showBuyDialog(productId, price, tips);
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "obtainProductInfo: " + e.getMessage());
                handle(e);
            }
        });
    }

    public void gotoBuy(int price) {
        IapRequestHelper.createPurchaseIntent(mClient, HIDDEN_LEVEL_PRODUCTID, 1,
                new IapApiCallback<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        if (result == null) {
                            Log.e(TAG, "result is null");
                        } else {
                            // The status carries the purchase screen; its result returns to the
                            // activity under REQ_CODE_BUY.
                            IapRequestHelper.startResolutionForResult(activity, result.getStatus(), REQ_CODE_BUY);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        int code = handle(e);
                        // On an already-owned error, purchases are queried again from the first
                        // page so the owned record gets applied, and the user is told.
                        if (code == 60051) {
                            queryPurchases(null);
                            activity.showBuyMessage(R.string.buyed, false);
                        }
                    }
                });
    }

    // Returns 60051 when the product is already owned, otherwise 0
    public int handle(Exception e) {
        // Any open buy message is dismissed first, so it never stays on screen over an error.
        if (activity.buymsg != null) {
            activity.buymsg.dismiss();
            activity.buymsg = null;
        }
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Log.i(TAG, "returnCode: " + apiException.getStatusCode());
            // Most codes only show a toast. 60005 shows the network message instead, and 60050
            // opens the login screen under REQ_CODE_LOGIN. Only 60051 leaves with a non-zero
            // return.
            switch (apiException.getStatusCode()) {
                case 60000:
                    // 用户取消支付订单
                    Toast.makeText(activity, "Order has been canceled!", Toast.LENGTH_SHORT).show();
                    break;
                case 60051:
                    // 商品已拥有，不能再次购买；消耗型商品消费后才能再次购买。
                    Toast.makeText(activity, "Product already owned error!", Toast.LENGTH_SHORT).show();
                    return 60051;
                case 60001:
                    Toast.makeText(activity, "Order state param error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60052:
                    Toast.makeText(activity, "Product not owned error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60053:
                    Toast.makeText(activity, "Product consumed error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60054:
                    Toast.makeText(activity, "Order account area not supported error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60020:
                    Toast.makeText(activity, "Order vr uninstall error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60055:
                    Toast.makeText(activity, "User does not agree the agreement", Toast.LENGTH_SHORT).show();
                    break;
                case 60005:
                    activity.showBuyMessage(R.string.network, false);
                    break;
                case 60050:
                    // 用户没有登录，引导用户登录，此处接口返回的PendingIntent，建议使用startResolutionForResult()方法拉起IAP的登录界面并返回登录结果
                    IapRequestHelper.startResolutionForResult(activity, apiException.getStatus(), REQ_CODE_LOGIN);
                    break;
                default:
                    Toast.makeText(activity, "Order unknown error: " + apiException.getStatusCode(), Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            // Anything that is not an IapApiException gets a generic toast and its message logged.
            Toast.makeText(activity, "external error", Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage());
        }
        return 0;
    }
}
