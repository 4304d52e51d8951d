/* Stand-in, with BillingClient: what a purchase flow is for. */
package com.android.billingclient.api;

import java.util.ArrayList;

public final class BillingFlowParams {
    private String sku;
    private String skuType;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        /** An upgrade from other SKUs; this stand-in sells none. */
        public Builder setOldSkus(ArrayList<String> oldSkus) {
            // The argument is discarded, while the library's builder keeps the old SKUs for the
            // flow.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
