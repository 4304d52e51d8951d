/*
 * Robolectric tests for the settings screens: the main list, the pickers it opens for a result,
 * the colour and complication screens, the store link and the premium purchase row. Every activity
 * is driven to resumed, and the main looper is idled after each open and each tap, so rows are
 * laid out and results are delivered before any assertion. answer() plays the part of a screen
 * that was started for a result: it opens that screen, lets the test act on it, then returns its
 * result to the caller. Each choice is checked twice: once in PreferenceHelper and once in the
 * subtitle or colour the calling screen shows.
 */
package ch.belvavio.origin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Icon
import android.os.Looper
import android.support.wearable.complications.ComplicationProviderChooserIntent
import android.support.wearable.complications.ComplicationProviderInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.origin.config.ColorSettingsActivity
import ch.belvavio.origin.config.ComplicationColorActivity
import ch.belvavio.origin.config.ComplicationsActivity
import ch.belvavio.origin.config.PreferenceHelper
import ch.belvavio.origin.widget.CircledImageView
import ch.belvavio.origin.widget.ConfirmDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SettingsTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * The text colour of locked rows; comparing a title's colour with it tells locked rows from
     * unlocked ones.
     */
    private val grey = context.getColor(R.color.unavailable_grey)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the activity to resumed with the given intent, so extras reach onCreate, and then
     * idles the looper so posted work and layout have run.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /**
     * A settings screen holds either the config list or the colour picker list; whichever of the
     * two ids is present is used.
     */
    private fun Activity.list(): RecyclerView =
        findViewById(R.id.configRecyclerView) ?: findViewById(R.id.colorPickerView)

    /**
     * Holds only for bound rows, because findViewHolderForAdapterPosition returns null for a row
     * that is not laid out, and the !! then throws.
     */
    private fun Activity.row(position: Int): View = list().findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads every row's title from 0 up to the adapter's itemCount.
     */
    private fun Activity.titles() = (0 until list().adapter!!.itemCount).map { title(it).text.toString() }

    private fun Activity.title(position: Int): TextView = row(position).findViewById(R.id.titleView)

    private fun Activity.subtitle(position: Int) = row(position).findViewById<TextView>(R.id.subtitleView).text.toString()

    /**
     * Idling after the click lets the screen queue its started activities and toasts before the
     * test reads them.
     */
    private fun Activity.tap(position: Int) = row(position).performClick().also { idle() }

    /** Opens the screen this one started for a result, lets [act] use it, and hands its result back. */
    private fun Activity.answer(act: (Activity) -> Unit) {
        // Takes the oldest request started for a result; each call of answer handles exactly one
        // request.
        val request = shadowOf(this).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val called = open(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent)
        act(called)
        // Delivers the called screen's result code and data to this activity under the original
        // request intent, which is how the result is matched to its request.
        shadowOf(this).receiveResult(request.intent, shadowOf(called).resultCode, shadowOf(called).resultIntent)
        idle()
    }

    @Test
    fun listShowsSavedValuesAndLocksPremiumRowsUntilPremiumIsOwned() {
        // Values are saved before the screen opens, so the list reads them when it binds.
        PreferenceHelper.saveScreenTime(context, 30)
        PreferenceHelper.saveSecondMode(context, 1)
        PreferenceHelper.saveAmbientMode(context, 1)
        val settings = open(ConfigActivity::class.java)
        assertEquals(
            listOf("Settings", "Colors", "Screen Time", "Second Movement", "Complications", "Ambient Mode", "More Dials", "Buy Premium", ""),
            settings.titles()
        )
        // Rows 2, 3 and 5 show the saved values 30, 1 and 1 as text.
        assertEquals(listOf("30 Seconds", "Swipe", "Minimalistic"), listOf(2, 3, 5).map { settings.subtitle(it) })
        // Colors (row 1) is white, while Complications (4) and Ambient Mode (5) are grey because
        // premium is not owned.
        assertEquals(listOf(Color.WHITE, grey, grey), listOf(1, 4, 5).map { settings.title(it).currentTextColor })

        // Tapping a locked row only shows a toast and starts nothing.
        settings.tap(4)
        assertEquals("Buy premium to unlock", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(settings).nextStartedActivity)

        // The store reports an owned premium purchase.
        val billing = ConfigActivity::class.java.getDeclaredField("iabManager").apply { isAccessible = true }.get(settings)
        (billing as BillingManager).onPurchasesUpdated(
            BillingClient.BillingResponseCode.OK, arrayListOf(Purchase("""{"productId":"${BillingManager.premiumSku}"}"""))
        )
        // Idling lets the purchase be stored and the list rebuilt: the Buy Premium row disappears
        // and Complications turns white.
        idle()
        assertTrue(PreferenceHelper.hasPurchased(context))
        assertFalse("Buy Premium" in settings.titles())
        assertEquals(Color.WHITE, settings.title(4).currentTextColor)
        settings.tap(4)
        // Once unlocked, Complications opens ComplicationsActivity.
        assertEquals(ComplicationsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun screenTimeWarnsFirstThenSavesTheChosenSeconds() {
        val settings = open(ConfigActivity::class.java)
        // Screen Time first opens a warning screen for a result.
        settings.tap(2)
        settings.answer { warning ->
            assertEquals(context.getString(R.string.title_warning), warning.findViewById<TextView>(R.id.titleView).text)
            warning.findViewById<View>(R.id.closeBtn).performClick()
        }
        // Closing the warning opens no chooser.
        assertNull(shadowOf(settings).nextStartedActivityForResult)

        settings.tap(2)
        // OK on the warning opens the seconds chooser for a result, and the next answer handles
        // that chooser.
        settings.answer { it.findViewById<View>(R.id.okBtn).performClick() }
        settings.answer { chooser ->
            assertEquals("15 Seconds", chooser.title(3).text)
            chooser.tap(3)
        }
        // The choice is both saved and shown as the row's subtitle.
        assertEquals(15, PreferenceHelper.getScreenTime(context))
        assertEquals("15 Seconds", settings.subtitle(2))
    }

    @Test
    fun secondMovementAndAmbientModeSaveTheChosenPremiumOption() {
        val settings = open(ConfigActivity::class.java)
        settings.tap(3)
        settings.answer { chooser ->
            assertEquals(grey, chooser.title(2).currentTextColor)
            chooser.tap(2)
            assertFalse(chooser.isFinishing)
        }
        assertEquals(0, PreferenceHelper.getSecondMode(context))

        // The purchase flag is set directly in preferences here, without going through billing.
        PreferenceHelper.savePurchased(context, true)
        settings.tap(3)
        settings.answer { it.tap(2) }
        settings.tap(5)
        settings.answer { it.tap(2) }
        assertEquals(1, PreferenceHelper.getSecondMode(context))
        assertEquals(1, PreferenceHelper.getAmbientMode(context))
        assertEquals(listOf("Swipe", "Minimalistic"), listOf(3, 5).map { settings.subtitle(it) })
    }

    @Test
    fun colorsSaveTheSecondHandColourAndTheComplicationColours() {
        val colors = open(ColorSettingsActivity::class.java)
        // Without premium, complication colours (row 2) start nothing.
        colors.tap(2)
        assertNull(shadowOf(colors).nextStartedActivity)

        PreferenceHelper.savePurchased(context, true)
        // Row 1 opens the colour picker for a result, and picker row 5 chooses theme 5.
        colors.tap(1)
        colors.answer { it.tap(5) }
        // Stored as the colour resource id, while the row's circle shows the resolved colour.
        assertEquals(R.color.color_theme_5, PreferenceHelper.getSecondHandColor(context))
        assertEquals(context.getColor(R.color.color_theme_5), colors.row(1).findViewById<CircledImageView>(R.id.configIcon).circleColor)

        colors.tap(2)
        // This screen is started with a plain startActivity, not for a result, so the test opens
        // it by hand from the started intent.
        val screen = open(ComplicationColorActivity::class.java, shadowOf(colors).nextStartedActivity)
        // The circles in slot order: start, top, end, bottom.
        val circles = listOf(R.id.startComplicationBg, R.id.topComplicationBg, R.id.endComplicationBg, R.id.bottomComplicationBg)
            .map { screen.findViewById<CircledImageView>(it) }
        // The middle circle's choice, theme 7, goes to all four slots; the start circle's later
        // choice, theme 8, changes only the start slot, which gives green, blue, blue, blue.
        screen.findViewById<View>(R.id.middleComplicationBg).performClick()
        screen.answer { it.tap(7) }
        circles[0].performClick()
        screen.answer { it.tap(8) }
        val blue = R.color.color_theme_7
        val green = R.color.color_theme_8
        assertEquals(
            listOf(green, blue, blue, blue),
            listOf(
                PreferenceHelper.getStartComplicationColor(context), PreferenceHelper.getTopComplicationColor(context),
                PreferenceHelper.getEndComplicationColor(context), PreferenceHelper.getBottomComplicationColor(context)
            )
        )
        // Each circle is recoloured to the resolved colour of its slot.
        assertEquals(listOf(green, blue, blue, blue).map { context.getColor(it) }, circles.map { it.circleColor })
    }

    @Test
    fun complicationsShowTheAddStateOpenTheChooserAndShowTheChosenProvider() {
        val screen = open(ComplicationsActivity::class.java)
        val icons = listOf(R.id.startImageView, R.id.topImageView, R.id.endImageView, R.id.bottomImageView)
            .map { screen.findViewById<ImageView>(it) }
        // Before any provider is chosen, all four slots show the add-complication drawable.
        assertEquals(List(4) { R.drawable.add_complication }, icons.map { shadowOf(it.drawable).createdFromResId })
        assertEquals(Color.parseColor("#494949"), screen.findViewById<CircledImageView>(R.id.topComplicationBg).circleColor)

        // Clicking the top background opens the provider chooser for a result.
        screen.findViewById<View>(R.id.topComplicationBg).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(34, request.intent.getIntExtra(ComplicationProviderChooserIntent.EXTRA_COMPLICATION_ID, 0))
        // In ComplicationData terms these are ranged value, icon, short text and small image, in
        // that order.
        assertArrayEquals(intArrayOf(5, 6, 3, 7), request.intent.getIntArrayExtra(ComplicationProviderChooserIntent.EXTRA_SUPPORTED_TYPES))

        val provider = ComplicationProviderInfo(Icon.createWithResource(context, R.drawable.ic_star))
        // A chooser result carrying provider info with an icon is delivered for the top slot's
        // request.
        shadowOf(screen).receiveResult(
            request.intent, Activity.RESULT_OK, Intent().putExtra(ComplicationProviderChooserIntent.EXTRA_PROVIDER_INFO, provider)
        )
        // Only the top slot takes the provider's icon; the start slot keeps the add drawable.
        assertEquals(R.drawable.ic_star, shadowOf(icons[1].drawable).createdFromResId)
        assertEquals(R.drawable.add_complication, shadowOf(icons[0].drawable).createdFromResId)
    }

    @Test
    fun moreDialsOpensTheStorePageOrToastsWhenNothingCanOpenIt() {
        val settings = open(ConfigActivity::class.java)
        // More Dials (row 6) opens an ACTION_VIEW intent whose host is play.google.com.
        settings.tap(6)
        val store = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("play.google.com", store.data!!.host)

        // With activity checking on, a start that no activity resolves throws
        // ActivityNotFoundException, and the screen answers with a toast.
        shadowOf(context).checkActivities(true)
        settings.tap(6)
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun buyPremiumStartsThePurchaseFlowThatTheStoreStandInCancels() {
        val settings = open(ConfigActivity::class.java)
        // Buy Premium (row 7) starts exactly one purchase flow, logged with the premium SKU.
        settings.tap(7)
        assertTrue(ShadowLog.getLogsForTag("BillingClient").single().msg.contains(BillingManager.premiumSku))
        // No purchase is reported, so the row stays and Complications stays grey.
        assertFalse(PreferenceHelper.hasPurchased(context))
        assertEquals("Buy Premium", settings.title(7).text)
        assertEquals(grey, settings.title(4).currentTextColor)
    }
}
