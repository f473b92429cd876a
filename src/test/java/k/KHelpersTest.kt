// In package k, as SynchronizedLazyImpl and Result's constructor are internal to it.
package k

import k.k.ArraySequence
import k.k.asList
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

    /**
     * A block that returns normally reaches fail, whose AssertionError is caught by the same catch
     * and then fails isInstance, so the test still fails with the text no plus the type name. For
     * that reason type must not be AssertionError or a supertype of it, or a block that throws
     * nothing would pass.
     */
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
        // The packed version puts each component in one byte: 1 * 65536 + 3 * 256 + 61 = 66365.
        assertEquals(66365, KotlinVersion.CURRENT.version)
        assertEquals("1.3.61", KotlinVersion.CURRENT.toString())
        assertEquals(KotlinVersion(1, 3, 61), KotlinVersion.CURRENT)
        assertEquals(KotlinVersion(1, 3, 61).hashCode(), KotlinVersion.CURRENT.hashCode())
        // Sorting the reversed list back into this order shows that the major component decides
        // first: (0, 255, 255) sorts below (1, 2, 255) despite its larger minor and patch.
        val ordered = listOf(KotlinVersion(0, 255, 255), KotlinVersion(1, 2, 255), KotlinVersion(1, 3, 0), KotlinVersion(1, 3, 61), KotlinVersion(255, 255, 255))
        assertEquals(ordered, ordered.reversed().sorted())
        assertTrue(KotlinVersion(255, 255, 255) > KotlinVersion(0, 0, 0))
        // Each component must lie in 0..255, so 256 and -1 are both rejected when the version is
        // constructed.
        assertThrows(IllegalArgumentException::class.java) { KotlinVersion(256, 0, 0) }
        assertThrows(IllegalArgumentException::class.java) { KotlinVersion(1, -1, 0) }
        assertThrows(IllegalArgumentException::class.java) { KotlinVersion(1, 0, 256) }
    }

    @Test
    fun pairPrintsBothValues() {
        assertEquals("(1, a)", Pair(1, "a").toString())
        assertEquals("(null, [2])", Pair(null, listOf(2)).toString())
    }

    @Test
    fun resultIsASuccessUnlessItHoldsAFailure() {
        // A value passed straight to the constructor is a success, and a null value is still a
        // success rather than a failure.
        val success = Result<Int?>(5)
        assertTrue(success.isSuccess())
        assertFalse(success.isFailure())
        assertNull(success.exceptionOrNull())
        assertEquals("Success(5)", success.toString())
        assertEquals("Success(null)", Result<Int?>(null).toString())

        val error = IllegalStateException("down")
        // Only a value wrapped in Result.Failure makes the result a failure, and exceptionOrNull
        // then returns that same exception object.
        val failure = Result<Int>(Result.Failure(error))
        assertTrue(failure.isFailure())
        assertFalse(failure.isSuccess())
        assertSame(error, failure.exceptionOrNull())
        assertEquals("Failure(java.lang.IllegalStateException: down)", failure.toString())
        assertEquals(Result.Failure(error), Result.Failure(error))
        assertEquals(error.hashCode(), Result.Failure(error).hashCode())
        // Failure equality and hash follow the wrapped exception, and Throwable compares by
        // identity, so two exceptions with the same message give unequal failures.
        assertNotEquals(Result.Failure(IllegalStateException("down")), Result.Failure(IllegalStateException("down")))
    }

    @Test
    fun lazyInitialisesOnceAndAgainAfterAThrow() {
        var calls = 0
        // The counter shows how many times the initializer runs: once, although the value is read
        // twice.
        val lazy = SynchronizedLazyImpl({ ++calls; "value" })
        assertFalse(lazy.isInitialized())
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        assertEquals("value", lazy.value)
        assertEquals("value", lazy.value)
        assertEquals(1, calls)
        assertTrue(lazy.isInitialized())
        assertEquals("value", lazy.toString())

        var attempts = 0
        // The first run throws and nothing is cached, so the next read runs the initializer again
        // and gets 2. The read after that still gives 2, which proves the second result was kept
        // rather than recomputed to 3.
        val flaky = SynchronizedLazyImpl({ if (++attempts == 1) throw IllegalStateException("first") else attempts })
        assertThrows(IllegalStateException::class.java) { flaky.value }
        assertFalse(flaky.isInitialized())
        assertEquals(2, flaky.value)
        assertEquals(2, flaky.value)

        // Serialised as an initialised lazy holding the value, computed if need be.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(SynchronizedLazyImpl({ "computed" })) } }
        val copy = ObjectInputStream(bytes.toByteArray().inputStream()).readObject() as Lazy<*>
        // The copy comes back as a different class from the one written.
        assertTrue(copy is InitializedLazyImpl<*>)
        assertEquals("computed", copy.value)
    }

    @Test
    fun arrayAndListHelpers() {
        val array = arrayOf(1, 2, 3)
        assertEquals(1, array.first())
        // first on an empty array throws NoSuchElementException instead of returning null.
        assertThrows(NoSuchElementException::class.java) { arrayOf<Int>().first() }
        assertEquals(2, array.lastIndex())
        assertEquals(listOf(1, 2, 3), array.asList())
        // Converting an empty array gives the shared empty list instance itself, not a new empty
        // list.
        assertSame(emptyList<Int>(), arrayOf<Int>().toList())
        assertEquals(listOf(7), arrayOf(7).toList())
        // toList copies the elements, so writing 9 into the array afterwards leaves the copy as 1,
        // 2, 3.
        val copy = array.toList()
        array[0] = 9
        assertEquals(listOf(1, 2, 3), copy)

        val list = listOf(1, 2)
        assertEquals(1, list.lastIndex())
        // By size: a two-element list comes back as the same object, an empty mutable list becomes
        // the shared empty list, and a one-element mutable list is replaced by a new list with the
        // same content.
        assertSame(list, list.optimizeReadOnlyList())
        assertSame(emptyList<Int>(), mutableListOf<Int>().optimizeReadOnlyList())
        val single = mutableListOf(4)
        assertNotSame(single, single.optimizeReadOnlyList())
        assertEquals(listOf(4), single.optimizeReadOnlyList())
        // toMutableList copies, so adding 3 to the result leaves the source at 1, 2.
        val mutable = list.toMutableList()
        mutable.add(3)
        assertEquals(listOf(1, 2), list)

        // Joining twice checks that the sequence can be iterated more than once with the same
        // result.
        val sequence = ArraySequence(arrayOf("a", "b"))
        assertEquals("a, b", sequence.joinToString())
        assertEquals("a, b", sequence.joinToString())
    }
}
