package app.device

import com.alvavia.teleport.application.App

object DisplayUtil {

    /**
     * Convert pixels to device-independent pixels
     *
     * @param px pixels
     * @return dp
     */
    fun pxToDp(px: Float): Float {
        val displayMetrics = App.getContext().resources.displayMetrics
        // For example, 300 px at density 2.0 gives 150 dp.
        return px / displayMetrics.density
    }

}
