package app.speedtest

/**
 * Lets a no-argument Kotlin lambda be passed where h.a.u.a is expected.
 */
class RunnableAdapter(private val action: () -> Unit) : h.a.u.a {
    override fun run() {
        action.invoke()
    }

}
