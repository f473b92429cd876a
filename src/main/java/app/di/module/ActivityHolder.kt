package app.di.module

import e.l.a.d_2

/**
 * Wraps a d_2 instance so it can be passed as one value.
 */
class ActivityHolder(val activity: d_2)
