/*
 * Forwards a click on its view to the dashboard activity's view model logout.
 */
package app.dashboard

import android.view.View
import com.alvavia.teleport.dashboard.DashboardActivity

class LogoutClickListener(private val activity : DashboardActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.vm.logout()
    }
}
