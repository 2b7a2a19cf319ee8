/*
 * Holds one unsettled purchase. SerializeUtils stores lists of these as JSON under several keys,
 * and PayInfoOrder adds and removes them there. The fields go through Gson under their own names,
 * so renaming one leaves records already on disk unreadable for that field.
 */
package com.global.sdk.model;

/**
 * A Play purchase whose delivery is not settled: orderId is the SDK server's order (empty when
 * not known), purchaseData and dataSignature are Play's.
 */
public class PayNotifyBean {
    private String orderId;
    private String purchaseId;
    /**
     * Matching and removal in SerializeUtils compare this with equals, so a stored record needs it
     * set.
     */
    private String purchaseData;
    private String dataSignature;
    /**
     * PayInfoOrder fills this from Play's purchase time, in milliseconds since the epoch.
     */
    private long orderTime;
    private String productName;
    private String productPrice;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    @Override
    public String toString() {
        // Prints only the two ids; the purchase JSON and signature stay out of logs.
        return "PayNotifyBean{orderId=" + orderId + ", purchaseId=" + purchaseId + "}";
    }
}
