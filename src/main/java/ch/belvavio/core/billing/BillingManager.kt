/*
 * Wraps the Play billing client for a single in-app premium product. Construction opens the
 * connection. On successful setup, the listener is told setup finished, and then current in-app
 * purchases are queried and passed through onPurchasesUpdated, which rebuilds the cached SKU list
 * and forwards the purchases. hasPremiumPurchased reads that list, so it returns false until an OK
 * update arrives. Purchase requests run at once on a ready client or after a fresh connection.
 */
package ch.belvavio.core.billing

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * This is a wrapper around Google Play BillingClient.
 * @param appContext Application context
 * @param billingUpdatesListener Listener
 */
class BillingManager(private val appContext: Context, private val billingUpdatesListener: BillingUpdatesListener) : PurchasesUpdatedListener {

    private val tag = javaClass.simpleName

    /**
     * The manager registers itself as the purchase listener, so billing flow results arrive in
     * onPurchasesUpdated.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(appContext).setListener(this).build()
    /**
     * Holds the SKUs from the latest update and is cleared on every update.
     */
    private val purchasedList = ArrayList<String>()


    interface BillingUpdatesListener {
        fun onPurchasesUpdated(purchaseList: ArrayList<Purchase>)
        fun onSetupFinished()
    }

    /**
     * premiumSku is the product that hasPremiumPurchased checks and initiatePremiumPurchase buys;
     * trialPeriod is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    companion object {
        val premiumSku: String
            get() = "originwatch_premium"

        private const val testSku = "android.test.purchased"

        /**
         * Trial period in millis
         */
        val trialPeriod = 24 * 60 * 60 * 1000L
    }




    /**
     * A runnable that queries current purchases and passes them to billing update listener.
     * Also notifies BillingUpdatesListener of successful setup
     */
    private val purchasedQueryRunnable = object : Runnable {
        override fun run() {
            // Setup is reported before the query, so at that moment hasPremiumPurchased may still
            // return false.
            billingUpdatesListener.onSetupFinished()
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (purchasesResult != null) {
                if(purchasesResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // A non-OK query result is dropped and leaves the cached list untouched.
                    onPurchasesUpdated(purchasesResult.responseCode, purchasesResult.purchasesList)
                }
            }
        }
    }

    init {
        // Runs during construction, so billingClient and the runnable must be declared above it,
        // because properties initialise top to bottom.
        startServiceConnection(purchasedQueryRunnable)
    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@BillingClient.BillingResponseCode billingResponseCode: Int) {
                // Only three codes map to a message that is shown; DEVELOPER_ERROR is only logged,
                // and every other code, OK included, yields an empty string and no toast.
                val error = when (billingResponseCode) {
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                        "SERVICE_UNAVAILABLE"
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE-> {
                        "BILLING_UNAVAILABLE"
                    }
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                        "FEATURE_NOT_SUPPORTED"
                    }
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                        Log.d(tag, "onBillingSetupFinished: DEVELOPER_ERROR")
                        ""
                    }
                    else -> ""
                }

                if (!TextUtils.isEmpty(error)) {
                    android.widget.Toast.makeText(appContext, error, android.widget.Toast.LENGTH_SHORT).show()
                }

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // The pending request runs only on OK; on any other code it is dropped, not
                    // retried.
                    executeOnSuccess?.run()
                }

            }

            // A disconnect does nothing here; the next executeRequest reconnects because the
            // client is no longer ready.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        // Clearing first means an update that is not OK, or has no purchases, leaves no SKUs, so
        // hasPremiumPurchased returns false until a later OK update.
        purchasedList.clear()

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach { purchasedList.add(it.sku) }
            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList<Purchase>)
        }
    }

    private fun initiatePurchaseFlow(activity : Activity, skuId: String, @BillingClient.SkuType billingType: String) {

        val purchaseFlowRequest = Runnable {
            val purchaseParams = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(billingType)
                .setOldSkus(null)
                .build()

            billingClient.launchBillingFlow(activity, purchaseParams)
        }

        executeRequest(purchaseFlowRequest)
    }


    /**
     * Runs the request now if connected; otherwise it reconnects and the setup callback runs the
     * request on OK.
     */
    private fun executeRequest(executor: Runnable) {
        if (billingClient.isReady) {
            executor.run()
        } else {
            startServiceConnection(executor)
        }
    }

    fun closeConnection() {
        billingClient.endConnection()
    }

    fun hasPremiumPurchased() : Boolean {
        return purchasedList.contains(premiumSku)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun hasFreeTrial(): Boolean {
        // Reads the app's own package info; the declared NameNotFoundException propagates to the
        // caller.
        val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)

        val firstInstallTime = info.firstInstallTime
        val lastInstallTime = info.lastUpdateTime

        // For example, an install 10 hours ago gives 36,000,000 < 86,400,000, so the result is
        // true; abs counts a future install time by its distance.
        return Math.abs(System.currentTimeMillis() - firstInstallTime) < trialPeriod

    }




    fun initiatePremiumPurchase(activity: Activity?) {
        // A null activity makes the call a no-op.
        if(activity != null) {
            initiatePurchaseFlow(activity, premiumSku, BillingClient.SkuType.INAPP)
        }
    }

}
