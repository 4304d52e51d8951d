/*
 * Shows the watch face settings as a list and opens the matching screen when a row is tapped.
 * setConfigOptions rebuilds the whole list from PreferenceHelper, so subtitles show saved values
 * and premium rows follow the saved purchase flag. Choosers are started for a result, and
 * onActivityResult saves the returned value and rebuilds the list. Screen Time first goes through
 * a confirm dialog, whose approval starts the real chooser. Purchase updates from the
 * BillingManager save the premium flag and rebuild the list.
 */
package ch.belvavio.origin

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.belvavio.core.ItemClickListener
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.origin.config.ColorSettingsActivity
import ch.belvavio.origin.config.ComplicationsActivity
import ch.belvavio.origin.config.Config
import ch.belvavio.origin.config.ConfigAdapter
import ch.belvavio.origin.config.ConfigOptionChooserActivity.Companion.EXTRA_DATA
import ch.belvavio.origin.config.NO_ID
import ch.belvavio.origin.config.PreferenceHelper
import ch.belvavio.origin.config.REQ_AMBIENT_MODE
import ch.belvavio.origin.config.REQ_HAND_SHAPE
import ch.belvavio.origin.config.REQ_SCREEN_TIME
import ch.belvavio.origin.config.REQ_SEC_MOVEMENT
import ch.belvavio.origin.config.TYPE_HEADER
import ch.belvavio.origin.config.getRequestIntent
import ch.belvavio.origin.widget.ConfirmDialog
import com.android.billingclient.api.Purchase

class ConfigActivity : AppCompatActivity(), ItemClickListener<Config>, BillingManager.BillingUpdatesListener {
    /**
     * Nothing happens here; the list changes only in onPurchasesUpdated.
     */
    override fun onSetupFinished() {
    }

    private lateinit var iabManager: BillingManager
    private val configAdapter = ConfigAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        // Must exist before a row can be tapped, since position 7 in onItemClick uses it.
        iabManager = BillingManager(applicationContext, this)

        findViewById<WearableRecyclerView>(R.id.configRecyclerView).apply {
            layoutManager = WearableLinearLayoutManager(context)
            adapter = configAdapter
        }

        setConfigOptions()

        configAdapter.itemClickListener = this
    }

    private fun setConfigOptions() {
        // Read once per rebuild; it enables Complications and Ambient Mode and decides whether the
        // Buy Premium row is added.
        val hasPurchased = PreferenceHelper.hasPurchased(applicationContext)
        configAdapter.setConfigOptions(ArrayList<Config>().apply {
            // onItemClick matches this order by position: 0 header, 1 Colors, 2 Screen Time, 3
            // Second Movement, 4 Complications, 5 Ambient Mode, 6 More Dials, 7 Buy Premium when
            // not purchased.
            add(Config(NO_ID, title = "Settings", type = TYPE_HEADER))
            add(Config(imageId = R.drawable.ic_color_palette, title = "Colors"))
            // A saved screen time of 30 reads "30 Seconds".
            add(
                Config(
                    imageId = R.drawable.ic_brightness_medium,
                    title = "Screen Time",
                    subtitle = "${PreferenceHelper.getScreenTime(applicationContext)} Seconds"
                )
            )
            // Mode 0 is shown as Step and any other value as Swipe; SoonWatchFace sweeps the hand
            // for mode 1.
            add(
                Config(
                    imageId = R.drawable.ic_access_time,
                    title = "Second Movement",
                    subtitle = if (PreferenceHelper.getSecondMode(applicationContext) == 0) "Step" else "Swipe"
                )
            )
            add(
                Config(
                    imageId = R.drawable.ic_add_circle_outline,
                    title = "Complications",
                    enabled = hasPurchased
                )
            )
            // Mode 0 is shown as Full, any other value as Minimalistic.
            add(
                Config(
                    imageId = R.drawable.ic_access_time,
                    title = "Ambient Mode",
                    subtitle = if (PreferenceHelper.getAmbientMode(applicationContext) == 0) "Full" else "Minimalistic",
                    enabled = hasPurchased
                )
            )
            add(Config(imageId = R.drawable.ic_star, title = "More Dials"))

            if (!hasPurchased) add(Config(imageId = R.drawable.ic_bookmark, title = "Buy Premium"))

            add(Config(NO_ID, title = "", type = TYPE_HEADER))
        })
    }

    /**
     * Dispatches on position rather than on the item, so it depends on the row order built in
     * setConfigOptions.
     */
    override fun onItemClick(position: Int, item: Config) {
        when (position) {
            1 -> {
                startActivity(Intent(this, ColorSettingsActivity::class.java))
            }
            2 -> {
                // The dialog only asks for confirmation; the Screen Time chooser is started from
                // onActivityResult once the dialog returns confirm.
                Intent(this@ConfigActivity, ConfirmDialog::class.java).apply {
                    putExtra(ConfirmDialog.EXTRA_TITLE, getString(R.string.title_warning))
                    putExtra(ConfirmDialog.EXTRA_MESSAGE, getString(R.string.msg_screen_time))
                    startActivityForResult(this, REQ_CODE_CONFIRM)
                }
            }
            3 -> startActivityForResult(getRequestIntent(this, REQ_SEC_MOVEMENT), REQ_SEC_MOVEMENT)
            4 -> startActivity(Intent(this, ComplicationsActivity::class.java))
            5 -> startActivityForResult(getRequestIntent(this, REQ_AMBIENT_MODE), REQ_AMBIENT_MODE)
            6 -> {
                // If no activity can handle the view intent, a long toast is shown instead of
                // crashing.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Unable to load, Please try again later!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Starts the premium purchase flow; the outcome comes back through onPurchasesUpdated.
            7 -> iabManager.initiatePremiumPurchase(this@ConfigActivity)
        }
    }

    override fun onPurchasesUpdated(purchases: java.util.ArrayList<Purchase>) {
        // Only a premium purchase changes anything. The saved flag makes this and later rebuilds
        // drop Buy Premium and enable the premium rows.
        if (iabManager.hasPremiumPurchased()) {
            PreferenceHelper.savePurchased(applicationContext, true)
            setConfigOptions()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results save nothing, but the list is still rebuilt at the end.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                // A missing extra or missing data saves EMPTY_REQ (0).
                REQ_SCREEN_TIME -> {
                    PreferenceHelper.saveScreenTime(
                        applicationContext,
                        data?.getIntExtra(EXTRA_DATA, EMPTY_REQ) ?: EMPTY_REQ
                    )
                }
                REQ_CODE_CONFIRM -> {
                    // Only an explicit true extra counts; missing data or a false extra leaves
                    // Screen Time untouched.
                    if (data?.getBooleanExtra(ConfirmDialog.EXTRA_CONFIRM, false) == true)
                        startActivityForResult(
                            getRequestIntent(
                                applicationContext,
                                REQ_SCREEN_TIME
                            ), REQ_SCREEN_TIME
                        )
                    // Returns before the rebuild because no setting has changed yet.
                    return
                }
                REQ_SEC_MOVEMENT -> {
                    PreferenceHelper.saveSecondMode(
                        applicationContext,
                        data?.getIntExtra(EXTRA_DATA, EMPTY_REQ) ?: EMPTY_REQ
                    )
                }
                REQ_HAND_SHAPE -> {
                    PreferenceHelper.saveHandMode(
                        applicationContext,
                        data?.getIntExtra(EXTRA_DATA, EMPTY_REQ) ?: EMPTY_REQ
                    )
                }
                REQ_AMBIENT_MODE -> {
                    PreferenceHelper.saveAmbientMode(
                        applicationContext,
                        data?.getIntExtra(EXTRA_DATA, EMPTY_REQ) ?: EMPTY_REQ
                    )
                }
                else -> {
                }
            }
        }
        // Rebuilds every row, so the subtitle of a setting just saved shows its new value.
        setConfigOptions()
    }

    companion object {
        /**
         * Fallback for getIntExtra, also used when data is null.
         */
        const val EMPTY_REQ = 0
        /**
         * Request code for the confirm dialog that guards Screen Time.
         */
        const val REQ_CODE_CONFIRM = 456
    }
}
