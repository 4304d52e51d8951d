package ch.belvavio.core

import android.content.Context
import android.widget.Toast

object RepeatSafeToast {

    /**
     * last time we were toasted about something
     */
    private val lastShown = HashMap<Any, Long>()

    /**
     * does this thing count as recent? (shown less than a long toast's 3.5 s ago)
     */
    private fun isRecent(obj: Any): Boolean {
        val shown = lastShown[obj] ?: return false

        return shown + 3500L >= System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, resId: Int) {
        if (isRecent(context.getString(resId))) return

        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        lastShown[context.getString(resId)] = System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, msg: String) {
        if (isRecent(msg)) return

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        lastShown[msg] = System.currentTimeMillis()
    }
}
