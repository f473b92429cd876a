package app.connect.listeners

import android.widget.Button
import app.resources.ResourceIds
import com.alvavia.teleport.connect.ConnectActivity

class TryAgainFocusRunnable(private val activity: ConnectActivity) : Runnable {
    /**
     * Expects the try-again button in the current layout and calls requestFocus directly.
     */
    override fun run() {
        activity.findViewById<Button>(ResourceIds.try_again_button)
            .requestFocus()
    }
}
