/*
 * Holds a three-part version whose parts must each lie in 0..255, and packs them into one Int by
 * which versions are ordered, compared for equality and hashed.
 */
package k

class KotlinVersion(
  @JvmField val major: Int,
  @JvmField val minor: Int,
  @JvmField val patch: Int
) : Comparable<KotlinVersion> {

  companion object {
    @JvmField
    val CURRENT = KotlinVersion(1, 3, 61)
  }

  init {
    if (major !in 0..255 || minor !in 0..255 || patch !in 0..255) {
      throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
    }
  }

  // All three components packed into one comparable number
  @JvmField
  val version = (major shl 16) + (minor shl 8) + patch

  /**
   * Packed values stay within 0..16777215, so the subtraction cannot overflow; for example, 1.3.61
   * packs to 65536 + 768 + 61 = 66365.
   */
  override fun compareTo(other: KotlinVersion): Int = this.version - other.version
  override fun equals(other: Any?): Boolean = this === other || (other is KotlinVersion && this.version == other.version)
  override fun hashCode(): Int = version
  override fun toString(): String = "$major.$minor.$patch"
}
