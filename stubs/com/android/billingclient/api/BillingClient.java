/*
 * Stand-in for Google Play's billing client in the form this app calls it; the billing library
 * that a registry serves here has a different API. There is no store here, so it answers unpaid:
 * the connection is set up through the main looper, no purchase is owned, and a purchase flow
 * ends cancelled.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds with OK on the main looper and never reports a disconnect, where
        // the library binds to the Play Store service and can fail.
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponseCode.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public PurchasesResult queryPurchases(String skuType) {
        // Always an empty list; the library returns owned purchases.
        return new PurchasesResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED,
                new ArrayList<>());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponseCode.SERVICE_DISCONNECTED;
        Log.i("BillingClient", "purchase flow for " + params.getSku() + " (" + params.getSkuType()
                + "): no store here, cancelled");
        // The library shows Play's purchase screen instead; here every flow ends USER_CANCELED.
        mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, null));
        return BillingResponseCode.OK;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
