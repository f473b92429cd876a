/*
 * Clickable text span; tapping it asks the activity's view model to reopen the link notice.
 */
package app.connect.listeners

import android.text.style.ClickableSpan
import android.view.View
import com.alvavia.teleport.connect.ConnectActivity

class ActionSpan(private val activity: ConnectActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.vm.reopenLinkNotice()
    }
}
