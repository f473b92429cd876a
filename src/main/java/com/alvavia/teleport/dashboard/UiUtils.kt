package com.alvavia.teleport.dashboard

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintSet

object UiUtils {

    /**
     * TV screens show the dual-pane layout (layout-television).
     */
    fun isDualPane(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    fun openUrl(context: Context, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * Makes the given views visible in the set; the others keep the visibility they were cloned with.
     */
    fun showViews(constraintSet: ConstraintSet, vararg ids: Int) =
        ids.forEach { constraintSet.setVisibility(it, ConstraintSet.VISIBLE) }
}
