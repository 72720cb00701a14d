/*
 * Stand-in for Play billing's BillingClient (billing is not rebuilt here). It answers unpaid:
 * setup succeeds, no purchase is owned and a purchase flow ends as cancelled by the user. Only a
 * test's own call to recordPurchase or setResponseCode changes that.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static int responseCode = BillingResponse.OK;

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests: the store owns a purchase of this sku from now on.
     */
    public static void recordPurchase(String sku) {
        purchases.add(new Purchase(sku));
    }

    /**
     * For tests: the code that queries answer with, OK again after reset.
     */
    public static void setResponseCode(int code) {
        responseCode = code;
    }

    public static void reset() {
        purchases.clear();
        responseCode = BillingResponse.OK;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /**
     * Ends the connection, which tells the state listener that the service is gone.
     */
    public void endConnection() {
        if (stateListener != null) {
            BillingClientStateListener ended = stateListener;
            stateListener = null;
            ended.onBillingServiceDisconnected();
        }
    }

    private int currentCode() {
        return stateListener == null ? BillingResponse.SERVICE_DISCONNECTED : responseCode;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        int code = currentCode();
        return new Purchase.PurchasesResult(code,
                code == BillingResponse.OK ? new ArrayList<>(purchases) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        int code = currentCode();
        List<SkuDetails> details = null;
        if (code == BillingResponse.OK) {
            details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getType()));
            }
        }
        listener.onSkuDetailsResponse(code, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
