package app.di.module

import e.o.g_2

/**
 * Wraps a g_2 instance in a single named holder type.
 */
class LifecycleHolder(val lifecycle: g_2)
