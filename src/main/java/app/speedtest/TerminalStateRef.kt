/*
 * When invoked, calls markDone on the given SpeedTestManager.
 */
package app.speedtest

class TerminalStateRef(private val speedTest: SpeedTestManager) : () -> Unit {
    override fun invoke() {
        runTerminal()
    }

    private fun runTerminal() {
        speedTest.markDone()
    }
}
