// In package k: g_2 and f_2's constructor are internal to it.
package k

import k.k.asList
import k.k.d_2
import k.k.first
import k.k.lastIndex
import k.k.optimizeReadOnlyList
import k.k.toList
import k.k.toMutableList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class KHelpersTest {

    private fun assertThrows(type: Class<out Throwable>, block: () -> Unit) {
        try {
            block()
            fail("no ${type.simpleName}")
        } catch (e: Throwable) {
            assertTrue("$e", type.isInstance(e))
        }
    }

    @Test
    fun versionsCompareByComponentAndEachComponentIsAByte() {
        assertEquals(66365, c_2.i.e)
        assertEquals("1.3.61", c_2.i.toString())
        assertEquals(c_2(1, 3, 61), c_2.i)
        assertEquals(c_2(1, 3, 61).hashCode(), c_2.i.hashCode())
        val ordered = listOf(c_2(0, 255, 255), c_2(1, 2, 255), c_2(1, 3, 0), c_2(1, 3, 61), c_2(255, 255, 255))
        assertEquals(ordered, ordered.reversed().sorted())
        assertTrue(c_2(255, 255, 255) > c_2(0, 0, 0))
        assertThrows(IllegalArgumentException::class.java) { c_2(256, 0, 0) }
        assertThrows(IllegalArgumentException::class.java) { c_2(1, -1, 0) }
        assertThrows(IllegalArgumentException::class.java) { c_2(1, 0, 256) }
    }

    @Test
    fun pairPrintsBothValues() {
        assertEquals("(1, a)", e_2(1, "a").toString())
        assertEquals("(null, [2])", e_2(null, listOf(2)).toString())
    }

    @Test
    fun resultIsASuccessUnlessItHoldsAFailure() {
        val success = f_2<Int?>(5)
        assertTrue(success.d())
        assertFalse(success.c())
        assertNull(success.b())
        assertEquals("Success(5)", success.toString())
        assertEquals("Success(null)", f_2<Int?>(null).toString())

        val error = IllegalStateException("down")
        val failure = f_2<Int>(f_2.b(error))
        assertTrue(failure.c())
        assertFalse(failure.d())
        assertSame(error, failure.b())
        assertEquals("Failure(java.lang.IllegalStateException: down)", failure.toString())
        assertEquals(f_2.b(error), f_2.b(error))
        assertEquals(error.hashCode(), f_2.b(error).hashCode())
        assertNotEquals(f_2.b(IllegalStateException("down")), f_2.b(IllegalStateException("down")))
    }

    @Test
    fun lazyInitialisesOnceAndAgainAfterAThrow() {
        var calls = 0
        val lazy = g_2({ ++calls; "value" })
        assertFalse(lazy.isInitialized())
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        assertEquals("value", lazy.value)
        assertEquals("value", lazy.value)
        assertEquals(1, calls)
        assertTrue(lazy.isInitialized())
        assertEquals("value", lazy.toString())

        var attempts = 0
        val flaky = g_2({ if (++attempts == 1) throw IllegalStateException("first") else attempts })
        assertThrows(IllegalStateException::class.java) { flaky.value }
        assertFalse(flaky.isInitialized())
        assertEquals(2, flaky.value)
        assertEquals(2, flaky.value)

        // Serialised as an initialised lazy holding the value, computed if need be.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(g_2({ "computed" })) } }
        val copy = ObjectInputStream(bytes.toByteArray().inputStream()).readObject() as Lazy<*>
        assertTrue(copy is InitializedLazyImpl<*>)
        assertEquals("computed", copy.value)
    }

    @Test
    fun arrayAndListHelpers() {
        val array = arrayOf(1, 2, 3)
        assertEquals(1, array.first())
        assertThrows(NoSuchElementException::class.java) { arrayOf<Int>().first() }
        assertEquals(2, array.lastIndex())
        assertEquals(listOf(1, 2, 3), array.asList())
        assertSame(emptyList<Int>(), arrayOf<Int>().toList())
        assertEquals(listOf(7), arrayOf(7).toList())
        val copy = array.toList()
        array[0] = 9
        assertEquals(listOf(1, 2, 3), copy)

        val list = listOf(1, 2)
        assertEquals(1, list.lastIndex())
        assertSame(list, list.optimizeReadOnlyList())
        assertSame(emptyList<Int>(), mutableListOf<Int>().optimizeReadOnlyList())
        val single = mutableListOf(4)
        assertNotSame(single, single.optimizeReadOnlyList())
        assertEquals(listOf(4), single.optimizeReadOnlyList())
        val mutable = list.toMutableList()
        mutable.add(3)
        assertEquals(listOf(1, 2), list)

        val sequence = d_2(arrayOf("a", "b"))
        assertEquals("a, b", sequence.joinToString())
        assertEquals("a, b", sequence.joinToString())
    }
}
