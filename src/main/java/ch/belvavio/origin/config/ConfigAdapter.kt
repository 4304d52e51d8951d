/*
 * Shows a list of Config rows in a RecyclerView. Each row is either a header that shows only its
 * title, or a selectable option with an optional circled icon, a title and an optional subtitle.
 * setConfigOptions fills the list. getItemViewType picks a layout, onCreateViewHolder inflates it
 * and attaches click handling, and the holder's bind draws the row. Clicks on enabled option rows
 * go to itemClickListener, while disabled ones show a toast.
 */
package ch.belvavio.origin.config

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.core.ItemClickListener
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.origin.R
import ch.belvavio.origin.widget.CircledImageView

const val TYPE_HEADER = 12
const val TYPE_ITEM = 23
const val NO_ID = 0

class ConfigAdapter : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {
    /**
     * Only the list itself is copied; it holds the same Config objects the caller passed, so
     * changes made in bind stay on those shared objects.
     */
    private val dataset = ArrayList<Config>()
    var itemClickListener: ItemClickListener<Config>? = null

    /**
     * Replaces the whole list and redraws every row; an empty list leaves the adapter showing
     * nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    /**
     * Returns a layout resource id rather than a small constant, so onCreateViewHolder can inflate
     * viewType directly. Any type other than TYPE_ITEM gets the header layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataset[position].type == TYPE_ITEM) {
            R.layout.item_config
        } else
            R.layout.item_config_header
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        if (viewType == R.layout.item_config_header) {
            return TitleViewHolder(view)
        }
        val holder = ConfigViewHolder(view)
        // The position is read from the holder at click time instead of being captured here,
        // because the same holder is rebound to other rows as the list scrolls.
        holder.itemLayout.setOnClickListener {
            val config = dataset[holder.adapterPosition]
            when (config.type) {
                TYPE_ITEM -> {
                    if (config.enabled) {
                        itemClickListener?.onItemClick(holder.adapterPosition, dataset[holder.adapterPosition])
                    } else {
                        RepeatSafeToast.show(parent.context, "Buy premium to unlock")
                    }
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        val config = dataset[position]
        holder.bind(config)
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView = itemView.findViewById<AppCompatTextView>(R.id.titleView)

        override fun bind(config: Config) {
            titleView.text = config.title
        }
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        private val iconView: CircledImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)
        private val context: Context = itemView.context.applicationContext
        /**
         * Read once when the holder is created, so every bind of this holder uses that same value.
         */
        private val isBought = PreferenceHelper.hasPurchased(context)

        override fun bind(config: Config) {
            // Premium options are only selectable once the purchase is made
            if (config.isPremium) {
                // Writes into the shared Config, which the click handler in onCreateViewHolder
                // later checks to choose between the listener and the toast.
                config.enabled = isBought
            }
            // A bgColor of NO_ID hides the whole icon, so imageId is only applied when a circle
            // color is set.
            if (config.bgColor == NO_ID) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(titleView.context.getColor(config.bgColor))
                if (config.imageId != NO_ID) {
                    iconView.setImageResource(config.imageId)
                    iconView.setImageTint(titleView.context.getColor(config.imageTint))
                } else {
                    // Clears any image left over from the row this recycled holder showed before.
                    iconView.setImageDrawable(null)
                }
            }
            titleView.text = config.title

            val subtitle = config.subtitle
            if (subtitle != null) {
                subtitleView.text = subtitle
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }

            titleView.setTextColor(if (config.enabled) Color.WHITE else context.getColor(R.color.unavailable_grey))
            subtitleView.setTextColor(if (config.enabled) Color.WHITE else context.getColor(R.color.unavailable_grey))
        }
    }
}
