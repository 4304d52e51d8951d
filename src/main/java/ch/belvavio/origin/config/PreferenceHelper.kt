/*
 * Stores and reads the watch face's settings in the app's default SharedPreferences: a purchase
 * flag, colors for the second hand and the four complication positions, an ambient-mode screen
 * time in seconds, and several integer mode selectors. Each save method opens an editor, writes
 * one key (four for the combined complication color), and commits with apply(). Each getter reads
 * the same key with a fixed fallback for when nothing has been saved yet. The object itself keeps
 * no state, so a value written by a save method is visible to its matching getter through the
 * shared preferences file alone.
 */
package ch.belvavio.origin.config

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import ch.belvavio.origin.R

object PreferenceHelper {
  /**
   * These strings are the names persisted on disk, so renaming one orphans the values already
   * saved and the getter falls back to its default.
   */
  private const val KEY_PURCHASED = "purchased"
  private const val KEY_SEC_COLOR = "color_sec_res"
  private const val KEY_START_COMP_COLOR = "color_start_comp_res"
  private const val KEY_TOP_COMP_COLOR = "color_top_comp_res"
  private const val KEY_END_COMP_COLOR = "color_end_comp_res"
  private const val KEY_BOTTOM_COMP_COLOR = "color_bottom_comp_res"
  private const val KEY_SCREEN_TIME = "screen_time"
  private const val KEY_SECOND_MODE = "second_mode"
  private const val KEY_AMBIENT_MODE = "ambient_mode"
  private const val KEY_HAND_MODE = "hand_mode"

  /**
   * Fetched afresh on every call rather than cached, so any Context of the app can be passed and
   * all of them resolve to the same preferences file.
   */
  private fun getPreference(appContext: Context): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(appContext)
  }

  /* PURCHASED */
  fun savePurchased(appContext: Context, purchased: Boolean) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putBoolean(
      KEY_PURCHASED,
      purchased
    )
    // apply() updates the in-memory values at once and writes to disk in the background, so a
    // getter called right after sees the new value.
    editor.apply()
  }

  fun hasPurchased(appContext: Context): Boolean {
    val preference = getPreference(appContext)
    // Falls back to false, so a fresh install or cleared data reports not purchased.
    return preference.getBoolean(
      KEY_PURCHASED,
      false
    )
  }

  /* HANDS COLOR */
  fun saveSecondHandColor(appContext: Context, color: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_SEC_COLOR,
      color
    )
    editor.apply()
  }

  fun getSecondHandColor(appContext: Context): Int {
    val preference = getPreference(appContext)
    // The fallback is the resource id R.color.app_color_on_primary, not a resolved color value, so
    // callers get that id whenever no color has been saved.
    return preference.getInt(
      KEY_SEC_COLOR,
      R.color.app_color_on_primary
    )
  }

  /* COMPLICATIONS COLOR*/
  fun saveStartComplicationColor(appContext: Context, color: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_START_COMP_COLOR,
      color
    )
    editor.apply()
  }

  fun getStartComplicationColor(appContext: Context): Int {
    val preference = getPreference(appContext)
    return preference.getInt(
      KEY_START_COMP_COLOR,
      R.color.app_color_on_primary
    )
  }

  fun saveTopComplicationColor(appContext: Context, color: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_TOP_COMP_COLOR,
      color
    )
    editor.apply()
  }

  fun getTopComplicationColor(appContext: Context): Int {
    val preference = getPreference(appContext)
    return preference.getInt(
      KEY_TOP_COMP_COLOR,
      R.color.app_color_on_primary
    )
  }

  fun saveEndComplicationColor(appContext: Context, color: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_END_COMP_COLOR,
      color
    )
    editor.apply()
  }

  fun getEndComplicationColor(appContext: Context): Int {
    val preference = getPreference(appContext)
    return preference.getInt(
      KEY_END_COMP_COLOR,
      R.color.app_color_on_primary
    )
  }

  fun saveBottomComplicationColor(appContext: Context, color: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_BOTTOM_COMP_COLOR,
      color
    )
    editor.apply()
  }

  fun getBottomComplicationColor(appContext: Context): Int {
    val preference = getPreference(appContext)
    return preference.getInt(
      KEY_BOTTOM_COMP_COLOR,
      R.color.app_color_on_primary
    )
  }

  /**
   * Writes one color under all four complication keys, so the start, top, end and bottom getters
   * all return it afterwards.
   */
  fun saveComplicationsColor(
    appContext: Context,
    color: Int
  ) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_START_COMP_COLOR,
      color
    )
    editor.putInt(
      KEY_TOP_COMP_COLOR,
      color
    )
    editor.putInt(
      KEY_END_COMP_COLOR,
      color
    )
    editor.putInt(
      KEY_BOTTOM_COMP_COLOR,
      color
    )
    // A single apply() commits all four puts together, so no reader sees some positions updated
    // and others not.
    editor.apply()
  }

  /* AMBIENT MODE SCREEN TIME */
  fun saveScreenTime(appContext: Context, timeInSec: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_SCREEN_TIME,
      timeInSec
    )
    editor.apply()
  }

  /* in second */
  fun getScreenTime(appContext: Context): Int {
    val preference = getPreference(appContext)
    // Falls back to 5 seconds when no screen time has been saved.
    return preference.getInt(
      KEY_SCREEN_TIME,
      5
    )
  }

  /* SECOND HAND MODE */
  fun saveSecondMode(appContext: Context, mode: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_SECOND_MODE,
      mode
    )
    editor.apply()
  }

  fun getSecondMode(appContext: Context): Int {
    val preference = getPreference(appContext)
    // Falls back to mode 0 when unset; the meaning of each integer is left to the callers.
    return preference.getInt(
      KEY_SECOND_MODE,
      0
    )
  }

  /* HAND MODE */
  fun saveHandMode(appContext: Context, mode: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_HAND_MODE,
      mode
    )
    editor.apply()
  }

  /* AMBIENT MODE */
  fun saveAmbientMode(appContext: Context, mode: Int) {
    val preference = getPreference(appContext)
    val editor = preference.edit()
    editor.putInt(
      KEY_AMBIENT_MODE,
      mode
    )
    editor.apply()
  }

  fun getAmbientMode(appContext: Context): Int {
    val preference = getPreference(appContext)
    // Falls back to mode 0 when unset, like the second-hand mode.
    return preference.getInt(
      KEY_AMBIENT_MODE,
      0
    )
  }
}
