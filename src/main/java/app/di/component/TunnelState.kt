/*
 * View-model state holding the active tunnel, which starts at 0.
 */
package app.di.component

import app.mvi.base.StateViewModel

class TunnelState : StateViewModel<TunnelState.State>(State()) {

    data class State(val activeTunnel: Int = 0)

}
