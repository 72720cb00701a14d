/*
 * Wraps a Play Billing client for a single in-app product. It starts connecting in the constructor
 * and keeps a connected flag. Each request (SKU details lookup, purchase flow, owned-purchase
 * query) runs at once when the flag is set; otherwise it is passed as the success callback of a
 * new connection attempt. Results of a purchase flow come back through onPurchasesUpdated and are
 * forwarded to the caller's BillingUpdatesListener only on OK. Owned-purchase queries are reduced
 * to a premium yes/no plus a response code for a QueryPurchaseListener, and destroy ends the
 * connection.
 */
package com.evneren.healthbook.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Product id of the premium purchase: the only entry registered in SKUS and the id that
     * onQueryPurchasesFinished compares against.
     */
    public static final String SKU_PREMIUM = "premium_version";

    private final BillingClient mBillingClient;
    private final Activity mActivity;
    // ID of all the available SKUs grouped by type (all available products to buy)
    private static final HashMap<String, List<String>> SKUS = new HashMap<String, List<String>>();
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Written only by the setup and disconnect callbacks; every request reads it to choose between
     * running now and reconnecting first.
     */
    private boolean mIsBillingClientConnected;

    static {
        // SKUS ends up mapping INAPP to a one-element list; no other type has an entry.
        List<String> premium = new ArrayList<>();
        premium.add(SKU_PREMIUM);

        SKUS.put(BillingClient.SkuType.INAPP, premium);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updateListener) {
        mActivity = activity;
        mBillingUpdatesListener = updateListener;
        // setListener(this) routes the outcome of every launched purchase flow to
        // onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        startServiceConnection(null);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any other response code, including a user cancellation, is dropped, so the listener only
        // sees successful updates and is told nothing otherwise.
        if (responseCode == BillingClient.BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        }
    }

    /**
     * executeOnSuccess runs only after an OK setup. On any other code the flag is not set, the
     * deferred request is discarded, and the caller's listener is never called.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready.
                    mIsBillingClientConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection is restarted on the next request.
                mIsBillingClientConnected = false;
            }
        });
    }

    /**
     * Receives the outcome of queryPurchases: isPremium is true only together with the success
     * code 0.
     */
    public interface QueryPurchaseListener {
        void onQueryPurchasesFinished(boolean isPremium, int responseCode);
    }

    /**
     * The runnable builds params from the given type and SKU ids and relays the response unchanged
     * to listener. The connect-or-run choice at the end matches executeServiceRequest, written
     * inline.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String billingType, final List<String> skuList, final SkuDetailsResponseListener listener) {

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(billingType)
                        .build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        };

        if (mIsBillingClientConnected) {
            queryRequest.run();
        } else {
            startServiceConnection(queryRequest);
        }
    }

    /**
     * Returns the static list itself rather than a copy, so a caller that changes it changes it
     * for every instance; any type other than INAPP gives null.
     */
    public List<String> getSkus(@BillingClient.SkuType String type) {
        return SKUS.get(type);
    }

    /**
     * Nothing is returned here; the purchase result arrives later through onPurchasesUpdated. The
     * stored activity hosts the billing screen.
     */
    public void startPurchaseFlow(final String skuId, final @BillingClient.SkuType String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setType(billingType)
                        .setSku(skuId).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };

        if (mIsBillingClientConnected) {
            purchaseFlowRequest.run();
        } else {
            startServiceConnection(purchaseFlowRequest);
        }
    }

    public void queryPurchases(final QueryPurchaseListener listener) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // The query call returns its result directly, which is handed straight to
                // onQueryPurchasesFinished on the same thread.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                onQueryPurchasesFinished(purchasesResult, listener);
            }
        };
        executeServiceRequest(queryToExecute);
    }

    private void executeServiceRequest(final Runnable runnable) {
        if (mIsBillingClientConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }

    /**
     * Worked cases: OK with [premium_version] gives (true, 0); OK with an empty list gives (false,
     * 0); a non-OK code gives (false, that code). With a null listener the result is ignored.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result, QueryPurchaseListener listener) {
        // No listener or bad result code: report failure if possible
        if (listener != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
            // Report whether the premium version has been purchased
            List<Purchase> purchases = result.getPurchasesList();
            // The size check guards get(0) on an empty list. Only the first purchase is examined,
            // so premium is detected only when it is listed first.
            if (purchases.size() > 0 && purchases.get(0).getSku().equals(SKU_PREMIUM)) {
                listener.onQueryPurchasesFinished(true, 0);
            } else {
                listener.onQueryPurchasesFinished(false, 0);
            }
        } else if (listener != null) {
            listener.onQueryPurchasesFinished(false, result.getResponseCode());
        }
    }

    /**
     * Handler to billing updates
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    /**
     * Ends the client's connection to the billing service; the connected flag is not changed here.
     */
    public void destroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }
}
