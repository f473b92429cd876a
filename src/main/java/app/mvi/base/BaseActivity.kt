package app.mvi.base

import e.b.k.j_2

abstract class BaseActivity : j_2() {

    val disposables = h.a.t.a()

    /**
     * Runs disposables.c() before super.onPause(), so it happens on every pause.
     */
    override fun onPause() {
        disposables.c()
        super.onPause()
    }
}
