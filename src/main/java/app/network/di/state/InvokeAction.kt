/*
 * Adapts a no-argument Kotlin lambda to an RxJava Action by calling it from run.
 */
package app.network.di.state

import io.reactivex.functions.Action

internal class InvokeAction(
    private val action: () -> Unit
) : Action {
    override fun run() = this.action()
}
