/*
 * Renders a connection state into a TextView as styled text. The state picks a word and a colour,
 * then the builder joins a prefix and the coloured word into one spannable. Strings and colours
 * load lazily from the view's context on first use and stay cached, so later resource or locale
 * changes are not picked up.
 */
package app.dashboard.status

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.alvavia.teleport.R
import java.util.Locale

class ConnectionStatusText(
        private val textView: TextView
) {

    private val context = textView.context

    private val youAreText by lazy {
        context.getString(R.string.you_are)
    }

    private val connectedText by lazy {
        // Lower-cased with the default locale so the word reads naturally after the prefix;
        // accessRevokedText keeps its original case.
        context.getString(R.string.connected).toLowerCase(Locale.getDefault())
    }

    private val disconnectedText by lazy {
        context.getString(R.string.disconnected).toLowerCase(Locale.getDefault())
    }

    private val connectingText by lazy {
        context.getString(R.string.connecting).toLowerCase(Locale.getDefault())
    }

    private val accessRevokedText by lazy {
        context.getString(R.string.access_revoked)
    }

    private val redColor by lazy {
        context.getColor(R.color.red)
    }

    private val greenColor by lazy {
        context.getColor(R.color.green)
    }

    private val blueColor by lazy {
        context.getColor(R.color.gradient_blue_1)
    }

    fun render(state: ConnectionState) {
        val text = when (state) {
            ConnectionState.CONNECTED -> connectedText
            ConnectionState.CONNECTING -> connectingText
            ConnectionState.DISCONNECTED -> disconnectedText
            ConnectionState.ACCESS_REVOKED -> accessRevokedText
        }

        // Both DISCONNECTED and ACCESS_REVOKED share red.
        val color = when (state) {
            ConnectionState.CONNECTED -> greenColor
            ConnectionState.CONNECTING -> blueColor
            ConnectionState.DISCONNECTED -> redColor
            ConnectionState.ACCESS_REVOKED -> redColor
        }

        val colorSpan = ForegroundColorSpan(color)

        // ACCESS_REVOKED stands alone without the prefix. Other states read, for example,
        // "<you_are> connected" with only "connected" in green, because the span covers just the
        // appended word and, being exclusive-exclusive, does not spread to text typed at its
        // edges.
        val renderingBuilder = when (state) {
            ConnectionState.ACCESS_REVOKED -> SpannableStringBuilder()
            else -> SpannableStringBuilder(youAreText).append(" ")
        }.append(text, colorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.setText(SpannableString.valueOf(renderingBuilder), TextView.BufferType.SPANNABLE)
    }

    enum class ConnectionState {

        CONNECTING,

        CONNECTED,

        DISCONNECTED,

        ACCESS_REVOKED

    }

}
