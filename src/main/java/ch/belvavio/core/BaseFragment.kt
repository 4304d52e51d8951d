/*
 * Base for fragments that keep a reference to their activity as a FragmentHost when the activity
 * implements that interface. Subclasses can use that host to add fragments, and can use the
 * provided callback so that a swipe-dismiss pops the activity's back stack.
 */
package ch.belvavio.core

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.wear.widget.SwipeDismissFrameLayout

abstract class BaseFragment : Fragment() {

    protected var fragmentHost : FragmentHost? = null

    /**
     * Both attach overloads are overridden so the host is captured from either one; an activity
     * that is not a FragmentHost leaves the field null.
     */
    override fun onAttach(context : Activity?) {
        super.onAttach(context)
        if(context is FragmentHost) {
            fragmentHost = context
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context is FragmentHost) {
            fragmentHost = context
        }
    }

    /**
     * This is used to dismiss the screen by swiping to the right
     */
    protected val swipeDismissCallback = object : SwipeDismissFrameLayout.Callback() {
        override fun onDismissed(layout: SwipeDismissFrameLayout?) {
            // Pops synchronously; when no activity is attached, nothing is popped.
            activity?.supportFragmentManager?.popBackStackImmediate()
        }
    }
}
