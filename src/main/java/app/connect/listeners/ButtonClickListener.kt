package app.connect.listeners

import android.view.View
import com.alvavia.teleport.connect.ConnectActivity

/**
 * One listener class for the connect screen's buttons: 0 try again, 1 the primary button, 2 request
 * a code, 3 buy a router.
 */
class ButtonClickListener(private val button: Int, private val activity: ConnectActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        when (button) {
            // Try again sends the same code once more.
            0 -> (activity.vm.state as? PinViewModel.LoginState.Connecting)?.let { activity.vm.submitPin(it.pin) }
            // Leaves the welcome, or cancels a failed connection.
            1 -> activity.vm.resume()
            2 -> ConnectActivity.shareInviteCode(activity)
            3 -> ConnectActivity.onStoreClicked(activity)
        }
    }
}
