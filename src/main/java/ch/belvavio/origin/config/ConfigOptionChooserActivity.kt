/*
 * Opens a list of options chosen by the request code in its starting intent and returns the chosen
 * option to the caller as an int extra. onCreate fills ConfigAdapter from the matching list in
 * ConfigUtil and registers itself as the click listener. onItemClick turns the clicked row into a
 * result value and closes the screen.
 */
package ch.belvavio.origin.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.ItemClickListener
import ch.belvavio.origin.R

class ConfigOptionChooserActivity : AppCompatActivity(), ItemClickListener<Config> {
    private val configAdapter = ConfigAdapter()
    private var reqCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_options)
        val recyclerView: WearableRecyclerView = findViewById(R.id.colorPickerView)
        recyclerView.layoutManager = WearableLinearLayoutManager(this)
        recyclerView.adapter = configAdapter

        // A missing extra, or a code with no list such as REQ_HAND_SHAPE, leaves the screen with
        // an empty list.
        reqCode = intent.getIntExtra(EXTRA_REQ, 0)
        configAdapter.setConfigOptions(
            when (reqCode) {
                REQ_COLOR -> colorList
                REQ_SCREEN_TIME -> screenTimes
                REQ_SEC_MOVEMENT -> secondMovements
                REQ_AMBIENT_MODE -> ambientModes
                else -> ArrayList()
            }
        )
        configAdapter.itemClickListener = this
    }

    override fun onItemClick(position: Int, item: Config) {
        val intent = Intent()
        // For example, "30 Seconds" under REQ_SCREEN_TIME yields 30, and "Fluid" under
        // REQ_SEC_MOVEMENT yields 1.
        when (reqCode) {
            // Returns the color resource id, not a resolved color value.
            REQ_COLOR -> intent.putExtra(EXTRA_DATA, item.bgColor)
            // The leading number of the title is the screen time in seconds
            REQ_SCREEN_TIME -> intent.putExtra(EXTRA_DATA, item.title.split(" ")[0].toInt())
            // Position 1 is the first option after the header
            REQ_SEC_MOVEMENT -> intent.putExtra(EXTRA_DATA, if (position == 1) 0 else 1)
            // Position 1 maps to 0 and the next option to 1, so Full gives 0 and Minimalistic
            // gives 1.
            REQ_AMBIENT_MODE -> intent.putExtra(EXTRA_DATA, if (position == 1) 0 else 1)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val EXTRA_REQ = "request"
        const val EXTRA_DATA = "data"
    }
}
