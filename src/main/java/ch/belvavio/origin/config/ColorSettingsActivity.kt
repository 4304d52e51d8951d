/*
 * Shows a four-row settings list and, when a row is tapped, opens either the chooser for the
 * second hand color or the complication color screen. setConfigOptions builds the rows from stored
 * preferences, and onItemClick maps row positions to screens. onActivityResult saves a chosen
 * second hand color, then rebuilds the rows so the new color shows.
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

/**
 * Lists the color options: the second hand color and the complication colors.
 */
class ColorSettingsActivity : AppCompatActivity(), ItemClickListener<Config> {

    companion object {
        private const val REQ_CODE_SECOND_HAND_COLOR = 12
    }

    private val configAdapter: ConfigAdapter = ConfigAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_config)
        val configRecyclerView: WearableRecyclerView = findViewById(R.id.configRecyclerView)
        configRecyclerView.apply {
            layoutManager =
                WearableLinearLayoutManager(context)

            adapter = configAdapter
        }

        setConfigOptions()

        configAdapter.itemClickListener = this
    }

    /**
     * Row order fixes the positions onItemClick relies on: 0 is a header, 1 the second hand color,
     * 2 complications and 3 an empty header. Reordering rows here needs the same change in
     * onItemClick.
     */
    private fun setConfigOptions() {

        val hasPurchased = PreferenceHelper.hasPurchased(applicationContext)
        val hand = PreferenceHelper.getSecondHandColor(applicationContext)

        val configOptions = ArrayList<Config>().apply {
            add(
                Config(
                    bgColor = NO_ID,
                    title = "Color Selections",
                    type = TYPE_HEADER
                )
            )
            // bgColor carries the stored second hand color so the row previews it.
            add(
                Config(
                    bgColor = hand,
                    title = "Colors"
                )
            )
            // Disabled unless a purchase is stored, and onItemClick ignores disabled rows.
            add(
                Config(
                    imageId = R.drawable.ic_color_palette,
                    title = "Complications",
                    enabled = hasPurchased
                )
            )

            add(
                Config(
                    bgColor = NO_ID,
                    title = "",
                    type = TYPE_HEADER
                )
            )

        }

        configAdapter.setConfigOptions(configOptions)
    }

    override fun onItemClick(position: Int, item: Config) {

        // The headers at positions 0 and 3 match no branch and do nothing.
        if (!item.enabled) return
        when (position) {
            1 -> startActivityForResult(
                getRequestIntent(this, REQ_CODE_SECOND_HAND_COLOR), REQ_CODE_SECOND_HAND_COLOR
            )
            2 -> startActivity(Intent(this, ComplicationColorActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQ_CODE_SECOND_HAND_COLOR) {
            // A cancelled chooser or missing data saves nothing; a result without the extra saves
            // -1.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selected = data.getIntExtra(ConfigOptionChooserActivity.EXTRA_DATA, -1)
                PreferenceHelper.saveSecondHandColor(applicationContext, selected)
            }
        }
        // Runs for every result, cancelled or not, and re-reads the preference so row 1 shows what
        // was saved.
        setConfigOptions()
    }
}
