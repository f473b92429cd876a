package app.speedtest

import io.reactivex.functions.Action

/**
 * Lets a no-argument Kotlin lambda be passed where Action is expected.
 */
class RunnableAdapter(private val action: () -> Unit) : Action {
    override fun run() {
        action.invoke()
    }

}
