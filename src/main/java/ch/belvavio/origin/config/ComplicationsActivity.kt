/*
 * Shows the current provider for each of the four watch face complication slots and lets the user
 * change any of them. onCreate attaches this activity as click listener on the four slot
 * backgrounds, builds the ComponentName of SoonWatchFace, and starts a ProviderInfoRetriever that
 * reports the provider for every id in Complications.activeIds. Each report goes through
 * updateComplicationViews, which picks the slot's views and color and hands them to
 * setVisibilityAndIcon. A click stores the slot in selectedComplicationId and opens the provider
 * chooser, and onActivityResult applies the returned provider to that stored slot. The retriever
 * is released in onDestroy.
 */
package ch.belvavio.origin.config

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderChooserIntent
import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.complications.ProviderInfoRetriever
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import ch.belvavio.origin.R
import ch.belvavio.origin.SoonWatchFace
import ch.belvavio.origin.component.Complications
import ch.belvavio.origin.widget.CircledImageView
import java.util.concurrent.Executors

class ComplicationsActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Tags the chooser launch so that onActivityResult handles only its own result and ignores
         * any other request code.
         */
        private const val REQ_CODE = 23456
    }

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private val TAG = javaClass.simpleName

    // Selected complication id by user.
    private var selectedComplicationId: Int = -1

    // ComponentName used to identify a specific service that renders the watch face.
    private lateinit var mWatchFaceComponentName: ComponentName

    // Used to retrieve complication provider information.
    private var mProviderInfoRetriever: ProviderInfoRetriever? = null

    // Supported complication types per complication location (start, top, end, bottom).
    private val COMPLICATION_SUPPORTED_TYPES = arrayOf(
        intArrayOf(
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
        ),
        intArrayOf(
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
        ),
        intArrayOf(
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
        ),
        intArrayOf(
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
        )
    )

    // Returns supported complication types for complication location.
    private fun getSupportedComplicationTypes(complicationId: Int): IntArray {
        // All four rows hold the same four types, so every slot accepts the same data; an id
        // outside the four cases yields an empty array, which reaches the chooser intent as zero
        // varargs.
        return when (complicationId) {
            Complications.LEFT -> COMPLICATION_SUPPORTED_TYPES[0]
            Complications.TOP -> COMPLICATION_SUPPORTED_TYPES[1]
            Complications.RIGHT -> COMPLICATION_SUPPORTED_TYPES[2]
            Complications.BOTTOM -> COMPLICATION_SUPPORTED_TYPES[3]
            else -> intArrayOf()
        }
    }

    /**
     * Icon shown in a slot with no provider, used by the else branch of setVisibilityAndIcon.
     */
    private val mDefaultAddComplicationDrawable: Int = R.drawable.add_complication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complications)

        // All four backgrounds share this activity as listener; onClick tells them apart by view
        // id and maps each to its complication id.
        val startComplicationBg = findViewById<CircledImageView>(R.id.startComplicationBg)
        startComplicationBg.setOnClickListener(this)

        val topComplicationBg = findViewById<CircledImageView>(R.id.topComplicationBg)
        topComplicationBg.setOnClickListener(this)

        val endComplicationBg = findViewById<CircledImageView>(R.id.endComplicationBg)
        endComplicationBg.setOnClickListener(this)

        val bottomComplicationBg = findViewById<CircledImageView>(R.id.bottomComplicationBg)
        bottomComplicationBg.setOnClickListener(this)

        // Initialization of code to retrieve active complication data for the watch face.
        mWatchFaceComponentName =
            ComponentName(applicationContext, SoonWatchFace::class.java)

        // Initializes the provider info retriever.
        mProviderInfoRetriever =
            ProviderInfoRetriever(applicationContext, Executors.newCachedThreadPool())
        // init must run before retrieveProviderInfo is called, and it is paired with release in
        // onDestroy.
        mProviderInfoRetriever?.init()

        // Placed last because the query needs both the retriever and mWatchFaceComponentName set
        // above.
        retrieveInitialComplicationsData()
    }

    private fun retrieveInitialComplicationsData() {
        // Only the ids in Complications.activeIds are queried, and each one gets its own
        // callback.
        mProviderInfoRetriever?.retrieveProviderInfo(
            object : ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                override fun onProviderInfoReceived(
                    watchFaceComplicationId: Int,
                    complicationProviderInfo: ComplicationProviderInfo?
                ) {
                    Log.d(TAG, "onProviderInfoReceived: $complicationProviderInfo")

                    // A null info means the slot has no provider, and the slot is then drawn in
                    // its add state.
                    updateComplicationViews(watchFaceComplicationId, complicationProviderInfo)
                }
            },
            mWatchFaceComponentName,
            *Complications.activeIds
        )
    }

    private fun updateComplicationViews(
        complicationId: Int,
        complicationProviderInfo: ComplicationProviderInfo?
    ) {
        Log.d(TAG, "updateComplicationViews(): id: $complicationId")
        Log.d(TAG, "\tinfo: $complicationProviderInfo")

        // Any other id leaves every view untouched.
        when (complicationId) {
            // Each branch resolves the slot's icon and background views, and converts the color
            // resource id returned by PreferenceHelper into a color int with getColor, so the tint
            // follows the user's stored color for that slot.
            Complications.LEFT -> setVisibilityAndIcon(
                findViewById<AppCompatImageView>(R.id.startImageView),
                findViewById<CircledImageView>(R.id.startComplicationBg),
                complicationProviderInfo,
                applicationContext.getColor(PreferenceHelper.getStartComplicationColor(applicationContext)),
            )
            Complications.TOP -> setVisibilityAndIcon(
                findViewById<AppCompatImageView>(R.id.topImageView),
                findViewById<CircledImageView>(R.id.topComplicationBg),
                complicationProviderInfo,
                applicationContext.getColor(PreferenceHelper.getTopComplicationColor(applicationContext))
            )
            Complications.RIGHT -> setVisibilityAndIcon(
                findViewById<AppCompatImageView>(R.id.endImageView),
                findViewById<CircledImageView>(R.id.endComplicationBg),
                complicationProviderInfo,
                applicationContext.getColor(PreferenceHelper.getEndComplicationColor(applicationContext))
            )
            Complications.BOTTOM -> setVisibilityAndIcon(
                findViewById<AppCompatImageView>(R.id.bottomImageView),
                findViewById<CircledImageView>(R.id.bottomComplicationBg),
                complicationProviderInfo,
                applicationContext.getColor(PreferenceHelper.getBottomComplicationColor(applicationContext))
            )
        }
    }

    // Updates the icon and background state.
    private fun setVisibilityAndIcon(
        complicationImage: ImageView,
        backgroundImage: CircledImageView,
        complicationProviderInfo: ComplicationProviderInfo?,
        preferredColor: Int

    ) {
        // Configured slot: the provider's own icon is shown, tinted with the slot's preferred
        // color, over the added_complication background.
        if (complicationProviderInfo != null) { // Complication enabled.
            complicationImage.setImageIcon(complicationProviderInfo.providerIcon)
            backgroundImage.setImageResource(R.drawable.added_complication)
            complicationImage.imageTintList = ColorStateList.valueOf(preferredColor)
        } else { // Complication not configured.
            // Unset slot: the add icon is shown, the background image is cleared and only a fixed
            // circle color remains.
            complicationImage.setImageDrawable(getDrawable(mDefaultAddComplicationDrawable))
            backgroundImage.setImageDrawable(null)
            backgroundImage.setCircleColor(Color.parseColor("#494949"))
            // Clearing the tint matters because the same views are reused; without it, a slot that
            // switches from configured to empty would keep the previous provider's tint on the add
            // icon.
            complicationImage.imageTintList = null
        }
    }

    override fun onClick(view: View?) {
            // A null view or any other id does nothing.
            when (view?.id) {
            R.id.startComplicationBg -> {
                launchComplicationHelperActivity(Complications.LEFT)
            }
            R.id.topComplicationBg -> {
                launchComplicationHelperActivity(Complications.TOP)
            }
            R.id.endComplicationBg -> {
                launchComplicationHelperActivity(Complications.RIGHT)
            }
            R.id.bottomComplicationBg -> {
                launchComplicationHelperActivity(Complications.BOTTOM)
            }
        }
    }

    // Opens the provider chooser for the given complication location.
    private fun launchComplicationHelperActivity(complicationId: Int) {

        // Kept in a field because onActivityResult reads the slot from here, not from the result
        // intent.
        selectedComplicationId = complicationId

        val supportedTypes = getSupportedComplicationTypes(complicationId)

        // The helper activity is started for a result with REQ_CODE, so the chosen provider comes
        // back through onActivityResult.
        startActivityForResult(
            ComplicationHelperActivity.createProviderChooserHelperIntent(
                applicationContext,
                mWatchFaceComponentName,
                complicationId,
                *supportedTypes
            ),
            REQ_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled chooser, another request code or a missing intent leaves every view as it
        // was.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK && data != null) {

            // getParcelableExtra returns null when the extra is absent, and that null draws the
            // slot as not configured.
            val complicationProviderInfo = data.getParcelableExtra<ComplicationProviderInfo>(
                ComplicationProviderChooserIntent.EXTRA_PROVIDER_INFO
            )
            // Applies the same limit as the initial retrieval, so only slots listed in
            // Complications.activeIds are redrawn; the initial -1 of selectedComplicationId is
            // refused here unless it is in that list.
            if (Complications.activeIds.contains(selectedComplicationId)) {
                updateComplicationViews(selectedComplicationId, complicationProviderInfo)
            }
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy, which pairs it with the init call made in onCreate.
        mProviderInfoRetriever?.release()
        super.onDestroy()
    }
}
