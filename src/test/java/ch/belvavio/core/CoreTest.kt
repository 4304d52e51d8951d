/*
 * Robolectric tests for the shared core pieces: billing setup, purchase reports, the premium
 * check, purchase flows and the trial window; the wear data sender; fragment hosting and swipe
 * dismissal; the repeat-guarded toast; the colour and dp extensions; and the subscription
 * listener's logging. Each subject is built on the Robolectric application, and the main looper is
 * driven by hand through idle(), so a posted callback runs only where a test calls it. Purchase
 * flows are counted as log entries under the BillingClient tag, not through any return value.
 */
package ch.belvavio.core

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.origin.SubscriptionListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * An activity that implements FragmentHost, so that a BaseFragment attached to it can find its
 * host; adding fragments does nothing here.
 */
class HostActivity : FragmentActivity(), FragmentHost {
    override fun addFragment(fragment: Fragment, tag: String?, addToBackStack: Boolean, replace: Boolean) {}
}

/**
 * Exposes BaseFragment's host reference and its swipe-dismiss callback, so a test can read the one
 * and fire the other.
 */
class HostedFragment : BaseFragment() {
    fun host() = fragmentHost
    /**
     * Fires the dismiss callback with a null view; the test then expects the fragment to be popped
     * and no longer added.
     */
    fun swipeAway() = swipeDismissCallback.onDismissed(null)
}

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs every task that is already due on the main looper; without this call, posted work such
     * as billing setup never runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each purchase flow that is started leaves one log entry under this tag, so the count stands
     * for the number of flows started.
     */
    private fun flows() = ShadowLog.getLogsForTag("BillingClient").size

    @Test
    fun billingManagerConnectsReportsPurchasesAndStartsThePremiumFlow() {
        // Each callback appends one string: "setup" for onSetupFinished, or the SKUs of a purchase
        // report joined by commas. The list therefore records the calls in order.
        val reports = mutableListOf<String>()
        val manager = BillingManager(context, object : BillingManager.BillingUpdatesListener {
            override fun onPurchasesUpdated(purchaseList: ArrayList<Purchase>) {
                reports += purchaseList.joinToString { it.sku }
            }

            override fun onSetupFinished() {
                reports += "setup"
            }
        })
        // The constructor reports nothing by itself; setup finishes only once the looper runs.
        assertTrue(reports.isEmpty())
        idle()
        // After setup the manager reports once with an empty purchase list, which joins to the
        // empty string.
        assertEquals(listOf("setup", ""), reports)
        assertFalse(manager.hasPremiumPurchased())

        manager.onPurchasesUpdated(
            BillingClient.BillingResponseCode.OK, arrayListOf(Purchase("""{"productId":"${BillingManager.premiumSku}"}"""))
        )
        // The report reaches the listener unchanged, and from then on the premium check finds the
        // premium SKU.
        assertEquals(BillingManager.premiumSku, reports.last())
        assertTrue(manager.hasPremiumPurchased())

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // A null activity starts no flow, while a real activity logs one flow at once.
        manager.initiatePremiumPurchase(null)
        assertEquals(0, flows())
        manager.initiatePremiumPurchase(activity)
        assertEquals(1, flows())
        // Once the connection is closed, a purchase waits for the next one.
        manager.closeConnection()
        // The count stays at 1 until the looper runs; then the request goes through and the count
        // reaches 2.
        manager.initiatePremiumPurchase(activity)
        assertEquals(1, flows())
        idle()
        assertEquals(2, flows())
    }

    @Test
    fun freeTrialRunsForADayFromTheFirstInstall() {
        val manager = BillingManager(context, object : BillingManager.BillingUpdatesListener {
            override fun onPurchasesUpdated(purchaseList: ArrayList<Purchase>) {}
            override fun onSetupFinished() {}
        })
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        info.firstInstallTime = System.currentTimeMillis() - BillingManager.trialPeriod + 60_000
        shadowOf(context.packageManager).installPackage(info)
        assertTrue(manager.hasFreeTrial())
        info.firstInstallTime = System.currentTimeMillis() - BillingManager.trialPeriod - 60_000
        shadowOf(context.packageManager).installPackage(info)
        assertFalse(manager.hasFreeTrial())
    }

    @Test
    fun dataSenderPutsTheMapOnTheWearDataLayerAndLogsTheOutcome() {
        // start then join waits only for the sender thread. The outcome is logged later, so the
        // loop below runs the looper in 10 ms steps until a "DataMap sync" entry appears or 10
        // seconds pass.
        DataSender("/settings", DataMap().apply { putInt("second_mode", 1) }, context).apply { start(); join() }
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowLog.getLogsForTag("DataSender").none { it.msg.startsWith("DataMap sync") } && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        // No Google Play services here: the put fails.
        assertEquals("DataMap sync failed", ShadowLog.getLogsForTag("DataSender").last().msg)
    }

    @Test
    fun fragmentLearnsItsHostAndASwipeDismissesIt() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = HostedFragment()
        // The fragment is added with a back-stack entry, so its dismissal shows up as the back
        // stack emptying.
        activity.supportFragmentManager.beginTransaction().add(fragment, "hosted").addToBackStack(null).commit()
        activity.supportFragmentManager.executePendingTransactions()
        assertSame(activity, fragment.host())
        fragment.swipeAway()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun repeatSafeToastSkipsTheSameTextWhileRecent() {
        // The nanoTime suffix makes the text unique, so no earlier show of the same text counts as
        // recent.
        val text = "saved ${System.nanoTime()}"
        RepeatSafeToast.show(context, text)
        Thread.sleep(5)
        // The same text shown again 5 ms later is skipped.
        RepeatSafeToast.show(context, text)
        assertEquals(1, ShadowToast.shownToastCount())
        // After 3.6 s the text is no longer recent and is shown a second time.
        Thread.sleep(3600)
        RepeatSafeToast.show(context, text)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun extensionsWriteColoursAsHexAndTurnDpIntoPixels() {
        // toHexString writes #RRGGBB in upper case, with no alpha, so the parsed value
        // round-trips.
        assertEquals("#B81104", Color.parseColor("#B81104").toHexString())
        // At xhdpi the density is 2, so 10 dp becomes 20 px.
        assertEquals(20f, 10f.toPx())
    }

    @Test
    fun subscriptionListenerLogsTheOutcome() {
        // A completed task and a failed task each log their own message under the Firebase tag, in
        // the order of the calls.
        SubscriptionListener.onComplete(Tasks.forResult(null))
        SubscriptionListener.onComplete(Tasks.forException(Exception("offline")))
        assertEquals(listOf("Subscription Successful", "subscription failed"), ShadowLog.getLogsForTag("Firebase").map { it.msg })
    }
}
