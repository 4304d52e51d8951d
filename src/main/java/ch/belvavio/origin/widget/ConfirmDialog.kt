/*
 * Shows a confirmation screen whose title and message come from the launching intent's extras. It
 * reports the user's choice back as an activity result. The ok button returns RESULT_OK with
 * EXTRA_CONFIRM set to true. The close button finishes without setting a result, so the caller
 * receives RESULT_CANCELED and no data.
 */
package ch.belvavio.origin.widget

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import ch.belvavio.origin.R

class ConfirmDialog : AppCompatActivity() {
  /**
   * Extra keys shared with callers: they send the title and message, and read the confirm flag
   * from the returned intent.
   */
  companion object {
    const val EXTRA_TITLE = "title"
    const val EXTRA_MESSAGE = "message"
    const val EXTRA_CONFIRM = "confirm"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_confirm)
    val titleView = findViewById<AppCompatTextView>(R.id.titleView)
    // getStringExtra returns null when the extra is absent, and the text view then shows nothing.
    titleView.text = intent.getStringExtra(EXTRA_TITLE)
    val messageView = findViewById<AppCompatTextView>(R.id.messageView)
    messageView.text = intent.getStringExtra(EXTRA_MESSAGE)

    // Ok button
    val okBtn = findViewById<CircledImageView>(R.id.okBtn)
    okBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val output = Intent()
        output.putExtra(
          EXTRA_CONFIRM,
          true
        )
        // The result must be set before finish() for it to reach the caller.
        setResult(
          RESULT_OK,
          output
        )
        finish()
      }
    })

    // Close button
    val closeBtn = findViewById<CircledImageView>(R.id.closeBtn)
    closeBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // No setResult here, so the caller gets the default RESULT_CANCELED and no data.
        finish()
      }
    })
  }
}
