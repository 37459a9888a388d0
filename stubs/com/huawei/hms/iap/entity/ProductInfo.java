// Stand-in for the Huawei IAP SDK's product.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId, productName, price, productDesc;

    public ProductInfo(String productId, String productName, String price, String productDesc) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
