package unnamed

import java.util.ConcurrentModificationException

public const val ARRAY_SET_BASE_SIZE: Int = 4

public fun <T : Any?> s20<T>.allocArrays(size: Int) {
  s(IntArray(size))
  n(arrayOfNulls<Any>(size))
}

public fun <T : Any?> s20<T>.hashIndex(hash: Int): Int {
  try {
    return ArrayUtils.binarySearchInts(d(), k(), hash)
  } catch (indexOutOfBounds: IndexOutOfBoundsException) {
    // An out-of-range search means the arrays changed size during the lookup, so it is reported as
    // a concurrent modification.
    throw ConcurrentModificationException()
  }
}

public fun <T : Any?> s20<T>.indexOfKey(key: Any?, hash: Int): Int {
  val N: Int = k()
  if (N == 0) {
    return -1
  } else {
    var index: Int = this.hashIndex(hash)
    if (index < 0) {
      // A negative search result is already the encoded insertion point, so it is returned
      // unchanged.
      return index
    } else if (key == c()[index]) {
      return index
    } else {
      // Search forward through the entries sharing this hash
      var end: Int = index + 1
      while (end < N && d()[end] == hash) {
        if (key == c()[end]) {
          return end
        }
        end++
      }

      // Then search backward through the entries sharing this hash
      index--
      while (index >= 0 && d()[index] == hash) {
        if (key == c()[index]) {
          return index
        }
        index--
      }

      // Not found: encode the insertion point after the run of equal hashes
      return end.inv()
    }
  }
}

public fun <T : Any?> s20<T>.indexOfNull(): Int {
  // Null keys are always looked up under hash 0.
  return this.indexOfKey(null, 0)
}
