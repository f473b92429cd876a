/*
 * Inflates a notice panel with a title, a body text and one button, and reports each button press
 * as a ButtonClick event through the delegated EventSource that the hosting screen subscribes to.
 * The body can be set from a string resource, a styled Spannable or HTML. LinkMovementMethod lets
 * clickable spans in it respond to taps.
 */
package com.alvavia.teleport.connect

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.mvi.event.EventSource
import app.mvi.event.ScreenEvent
import com.alvavia.teleport.R

class NoticeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), EventSource by EventSource.EventSourceImpl() {

  /**
   * Carries no data, so the receiver works out its meaning from its own state.
   */
  object ButtonClick : ScreenEvent

  init {
    // The layout is inflated into this view itself, so the getters below find its children by id.
    ViewGroup.inflate(context, R.layout.view_notice, this)

    button.setOnClickListener { sendEvent(ButtonClick) }
    content.movementMethod = LinkMovementMethod.getInstance()
  }

  /**
   * Looked up on each access rather than cached.
   */
  val button
    get() = findViewById<Button>(R.id.button)

  private val content
    get() = findViewById<TextView>(R.id.content)

  fun setHtmlContent(html: String) {
    // Legacy mode separates block-level HTML elements with blank lines.
    content.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
  }

  fun setContent(@StringRes content: Int) {
    this.content.setText(content)
  }

  fun setContent(content: Spannable) {
    this.content.text = content
  }

  fun setButtonLabel(@StringRes label: Int) {
    button.setText(label)
  }

  fun setTitle(@StringRes label: Int) {
    findViewById<TextView>(R.id.title).setText(label)
  }
}
