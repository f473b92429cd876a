package app.mvi.base

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

    val disposables = CompositeDisposable()

    /**
     * Runs disposables.clear() before super.onPause(), so it happens on every pause.
     */
    override fun onPause() {
        disposables.clear()
        super.onPause()
    }
}
