/*
 * Holds shared empty arrays, picks array sizes whose byte counts have the form 2^n − 12 and
 * converts them back to element counts, and binary-searches the sorted prefix of int and long
 * arrays, reporting misses as an inverted insertion point.
 */
package unnamed

internal object ArrayUtils {
  val EMPTY_INTS: IntArray = IntArray(0)
  val EMPTY_LONGS: LongArray = LongArray(0)
  val EMPTY_OBJECTS: Array<Any?> = arrayOf()

  fun roundUpBucketSize(requested: Int): Int {
    var shift = 4
    while (shift < 32) {
      // Candidates are 4, 20, 52, 116… bytes; for example, idealIntArraySize(10) asks for 40
      // bytes, shifts 4 and 5 give 4 and 20, shift 6 gives 52, so the result is 13 ints.
      val roundedSize = (1 shl shift) - 12
      if (requested <= roundedSize) {
        return roundedSize
      }
      shift++
    }
    // Requests larger than every candidate are returned unchanged.
    return requested
  }

  fun idealIntArraySize(requested: Int): Int = roundUpBucketSize(requested * 4) / 4

  fun idealLongArraySize(requested: Int): Int = roundUpBucketSize(requested * 8) / 8

  // Returns the index of the needle, or the inverted insertion point when it is absent.
  fun binarySearchInts(sorted: IntArray, size: Int, needle: Int): Int {
    var low = 0
    var high = size - 1
    while (low <= high) {
      // Only indices below size are searched; ushr keeps the midpoint non-negative even if low +
      // high overflows Int.
      val middle = (low + high) ushr 1
      val value = sorted[middle]
      if (value < needle) {
        low = middle + 1
      } else if (value <= needle) {
        return middle
      } else {
        high = middle - 1
      }
    }
    // The inverted value is always negative, so callers tell a miss from a hit by sign and recover
    // the insertion point with another inv().
    return low.inv()
  }

  fun binarySearchLongs(sorted: LongArray, size: Int, needle: Long): Int {
    var low = 0
    var high = size - 1
    while (low <= high) {
      val middle = (low + high) ushr 1
      val value = sorted[middle]
      if (value < needle) {
        low = middle + 1
      } else if (value <= needle) {
        return middle
      } else {
        high = middle - 1
      }
    }
    return low.inv()
  }

  fun equalsSafely(left: Any?, right: Any?): Boolean = left == right
}
