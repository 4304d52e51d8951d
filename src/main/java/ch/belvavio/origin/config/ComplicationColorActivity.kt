/*
 * Lets the user pick a color for each of four complication slots, or for all of them at once,
 * shown as tinted circles. onCreate tints the start, top, end and bottom circles from stored
 * preferences and wires each circle to launch ConfigOptionChooserActivity for a result. The middle
 * circle stands for all slots. onActivityResult uses the request code given to
 * startActivityForResult to decide which preference to write and which circle to retint, so the
 * constants must stay distinct.
 */
package ch.belvavio.origin.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.origin.R
import ch.belvavio.origin.widget.CircledImageView

/**
 * An activity to set complication color
 */
class ComplicationColorActivity: AppCompatActivity() {

    /**
     * Request codes identify which slot a chooser result belongs to. REQ_CODE_ALL is also the only
     * value sent to the chooser as its extra.
     */
    companion object {
        private const val REQ_CODE_ALL = 12
        private const val REQ_CODE_START = 23
        private const val REQ_CODE_TOP = 34
        private const val REQ_CODE_END = 45
        private const val REQ_CODE_BOTTOM = 56
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complication_color)

        // Stored values are color resource ids, resolved in tintComplication.
        val startColor = PreferenceHelper.getStartComplicationColor(applicationContext)
        val topColor = PreferenceHelper.getTopComplicationColor(applicationContext)
        val endColor = PreferenceHelper.getEndComplicationColor(applicationContext)
        val bottomColor = PreferenceHelper.getBottomComplicationColor(applicationContext)

        findViewById<CircledImageView>(R.id.startComplicationBg).apply {
            tintComplication(this, startColor)
        }
        findViewById<CircledImageView>(R.id.topComplicationBg).apply {
            tintComplication(this, topColor)
        }
        findViewById<CircledImageView>(R.id.endComplicationBg).apply {
            tintComplication(this, endColor)
        }
        findViewById<CircledImageView>(R.id.bottomComplicationBg).apply {
            tintComplication(this, bottomColor)
        }

        // The middle circle is never tinted itself; its result recolors the four slots.
        findViewById<CircledImageView>(R.id.middleComplicationBg).setOnClickListener {
            startActivityForResult(getRequestIntent(REQ_CODE_ALL), REQ_CODE_ALL)
        }

        // Every slot sends REQ_CODE_ALL to the chooser, so the chooser sees the same request for
        // every circle. Only the result request code tells them apart.
        findViewById<CircledImageView>(R.id.startComplicationBg).setOnClickListener {
            startActivityForResult(getRequestIntent(REQ_CODE_ALL), REQ_CODE_START)
        }
        findViewById<CircledImageView>(R.id.topComplicationBg).setOnClickListener {
            startActivityForResult(getRequestIntent(REQ_CODE_ALL), REQ_CODE_TOP)
        }
        findViewById<CircledImageView>(R.id.endComplicationBg).setOnClickListener {
            startActivityForResult(getRequestIntent(REQ_CODE_ALL), REQ_CODE_END)
        }
        findViewById<CircledImageView>(R.id.bottomComplicationBg).setOnClickListener {
            startActivityForResult(getRequestIntent(REQ_CODE_ALL), REQ_CODE_BOTTOM)
        }

    }

    private fun getRequestIntent(reqCode: Int) = Intent(
        this,
        ConfigOptionChooserActivity::class.java
    ).apply {
        putExtra(ConfigOptionChooserActivity.EXTRA_REQ, reqCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results change nothing. With RESULT_OK, missing data or a missing extra both
        // yield -1, which is then saved and used as the tint.
        if (resultCode == Activity.RESULT_OK) {
            val selected = data?.getIntExtra(ConfigOptionChooserActivity.EXTRA_DATA, -1) ?: -1
            when (requestCode) {
                // Saves through one combined setter and retints all four circles, so the screen
                // matches without re-reading preferences.
                REQ_CODE_ALL -> {
                    PreferenceHelper.saveComplicationsColor(applicationContext, selected)
                    findViewById<CircledImageView>(R.id.startComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                    findViewById<CircledImageView>(R.id.topComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                    findViewById<CircledImageView>(R.id.endComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                    findViewById<CircledImageView>(R.id.bottomComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                }
                // Each single-slot branch writes only its own preference and retints only its own
                // circle.
                REQ_CODE_START -> {
                    PreferenceHelper.saveStartComplicationColor(applicationContext, selected)
                    findViewById<CircledImageView>(R.id.startComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                }
                REQ_CODE_TOP -> {
                    PreferenceHelper.saveTopComplicationColor(applicationContext, selected)
                    findViewById<CircledImageView>(R.id.topComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                }
                REQ_CODE_END -> {
                    PreferenceHelper.saveEndComplicationColor(applicationContext, selected)
                    findViewById<CircledImageView>(R.id.endComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                }
                REQ_CODE_BOTTOM -> {
                    PreferenceHelper.saveBottomComplicationColor(applicationContext, selected)
                    findViewById<CircledImageView>(R.id.bottomComplicationBg).apply {
                        tintComplication(this, selected)
                    }
                }
            }

        }
    }

    /**
     * color is a color resource id, turned into an ARGB value with Context.getColor before the
     * circle uses it.
     */
    private fun tintComplication(view: CircledImageView, color: Int) {
        view.setCircleColor(applicationContext.getColor(color))
    }
}
