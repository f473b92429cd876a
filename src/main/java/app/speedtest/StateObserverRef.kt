package app.speedtest

/**
 * Forwards every received state to stateSubject, in the order received.
 */
class StateObserverRef(private val stateSubject: h.a.a0.a<SpeedTestState>) : (SpeedTestState) -> Unit {
    override fun invoke(state: SpeedTestState) {
        stateSubject.a(state)
    }

}
