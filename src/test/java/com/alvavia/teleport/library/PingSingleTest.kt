/*
 * Tests PingSingle by choosing the program it runs through the teleport.ping.binary system
 * property: the real ping for the average and disposal checks, and short shell scripts where exact
 * output is needed. The property is shared by the whole JVM, so @After sets it back to ping after
 * every test. PingSingle(count, host) is used as a Single that emits one average round-trip time
 * or fails.
 */
package com.alvavia.teleport.library

import app.ping.PingSingle
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.concurrent.TimeUnit

class PingSingleTest {

    @After
    fun restoreBinary() {
        System.setProperty("teleport.ping.binary", "ping")
    }

    /**
     * Writes the script to an executable temp file and points the ping property at it.
     */
    private fun binary(script: String) = File.createTempFile("ping", ".sh").apply {
        writeText("#!/bin/sh\n$script\n")
        setExecutable(true)
        deleteOnExit()
        System.setProperty("teleport.ping.binary", path)
    }

    /**
     * Lists this JVM's descendant processes whose command ends in /ping, to find the process a
     * PingSingle started.
     */
    private fun pings() = ProcessHandle.current().descendants().filter { it.info().command().orElse("").endsWith("/ping") }.toList()

    @Test
    fun pingsTheHostOfTheSettingAndEmitsTheAverage() {
        System.setProperty("teleport.ping.binary", "ping")
        System.setProperty("teleport.ping.host", "127.0.0.1")
        val average = PingSingle(2).blockingGet()
        assertTrue("$average", average >= 0f && average < 100f)
    }

    @Test
    fun averageIsTakenFromTheRttLineAndOutputEndingEarlyIsAnError() {
        // Only the avg field of the rtt summary line is taken, so 1.125/2.5/4.75/0.5 gives 2.5.
        // Output without that line, or no output at all from true, ends in an error and no value.
        binary("echo 'PING h (127.0.0.1) 56(84) bytes of data.'\necho\necho 'rtt min/avg/max/mdev = 1.125/2.5/4.75/0.5 ms'")
        assertEquals(2.5f, PingSingle(5, "h").blockingGet())

        binary("echo 'PING h (127.0.0.1) 56(84) bytes of data.'\necho '5 packets transmitted, 0 received, 100% packet loss'")
        PingSingle(5, "h").test().assertNoValues().assertError(Throwable::class.java)
        System.setProperty("teleport.ping.binary", "true")
        PingSingle(5, "h").test().assertNoValues().assertError(Throwable::class.java)
    }

    @Test
    fun disposingStopsThePingProcess() {
        System.setProperty("teleport.ping.binary", "ping")
        // Disposed as it subscribes: no process is started.
        PingSingle(1, "127.0.0.1").test(true).assertEmpty()

        // Pings already running are subtracted, so the new process is the one this subscription
        // started.
        val others = pings()
        val observer = PingSingle(100, "127.0.0.1").subscribeOn(Schedulers.newThread()).test()
        val deadline = System.currentTimeMillis() + 5000
        while ((pings() - others).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val process = (pings() - others).first()

        // Disposing must end the process, and the observer must receive neither a value nor an
        // error afterwards.
        observer.dispose()

        process.onExit().get(5, TimeUnit.SECONDS)
        Thread.sleep(100)
        observer.assertNoValues().assertNoErrors()
    }
}
