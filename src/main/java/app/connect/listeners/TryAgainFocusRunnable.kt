/*
 * When run, moves input focus to the activity's try-again button, looked up by its resource id.
 */
package app.connect.listeners

import android.widget.Button
import com.alvavia.teleport.R
import com.alvavia.teleport.connect.ConnectActivity

class TryAgainFocusRunnable(private val activity: ConnectActivity) : Runnable {
    override fun run() {
        activity.findViewById<Button>(R.id.try_again_button)
            .requestFocus()
    }
}
