package com.alvavia.teleport

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/**
 * The start command (`./run`): the stand-in servers and the app from its manifest, then the steps
 * given one per line in the system property start.steps:
 * `type:<view id>=<text>`, `click:<view id>`, `back`, `wait:<seconds>`, `print`.
 */
@RunWith(AppTestRunner::class)
class StartApp {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val driver = AppDriver().launch()
        fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
            .also { require(it != 0) { "No view id $name" } }
        for (step in System.getProperty("start.steps", "print").lines().filter { it.isNotBlank() }) {
            val verb = step.substringBefore(':')
            val argument = step.substringAfter(':', "")
            when (verb) {
                "type" -> driver.type(id(argument.substringBefore('=')), argument.substringAfter('='))
                "click" -> driver.click(id(argument))
                "back" -> driver.back()
                "wait" -> driver.settle((argument.toDouble() * 1000).toLong())
                "print" -> {
                    println("== ${driver.activity.javaClass.simpleName}")
                    driver.screen().forEach { println("  $it") }
                    driver.external.forEach { println("  (left the app: $it)") }
                    driver.external.clear()
                }
                else -> throw IllegalArgumentException("Unknown step $step")
            }
        }
    }
}
