package app.di.module

import androidx.fragment.app.FragmentActivity

/**
 * Wraps a FragmentActivity instance so it can be passed as one value.
 */
class ActivityHolder(@JvmField val activity: FragmentActivity)
