package k

class c_2(
  @JvmField val f: Int,
  @JvmField val g: Int,
  @JvmField val h: Int
) : Comparable<c_2> {

  companion object {
    @JvmField
    val i = c_2(1, 3, 61)
  }

  init {
    if (f !in 0..255 || g !in 0..255 || h !in 0..255) {
      throw IllegalArgumentException("Version components are out of range: $f.$g.$h")
    }
  }

  // All three components packed into one comparable number
  @JvmField
  val e = (f shl 16) + (g shl 8) + h

  /**
   * Each component is at most 255, so packed values stay below 2^24 and the subtraction cannot
   * overflow. For example, 1.3.61 packs to 66365.
   */
  override fun compareTo(other: c_2): Int = this.e - other.e
  override fun equals(other: Any?): Boolean = this === other || (other is c_2 && this.e == other.e)
  override fun hashCode(): Int = e
  override fun toString(): String = "$f.$g.$h"
}
