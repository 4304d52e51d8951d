/*
 * Contract an activity implements so that fragments can add fragments.
 */
package ch.belvavio.core

import androidx.fragment.app.Fragment

interface FragmentHost {
    fun addFragment(fragment: Fragment, tag: String? = null, addToBackStack: Boolean = true, replace: Boolean = false)
}
