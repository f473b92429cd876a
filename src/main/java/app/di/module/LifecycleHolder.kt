package app.di.module

import androidx.lifecycle.Lifecycle

/**
 * Wraps a Lifecycle instance in a single named holder type.
 */
class LifecycleHolder(@JvmField val lifecycle: Lifecycle)
