package unnamed;

/** Null checks for array elements. */
public abstract class ArrayChecks {
    /** Throws {@code NullPointerException} if {@code element} is null, else returns it. */
    public static Object checkElement(Object element, int index) {
      if (element == null) {
        // The message names the index, so a failure points at the offending element.
        throw new NullPointerException("at index " + index);
      }
      return element;
    }

    /**
     * Throws {@code NullPointerException} if any element in {@code array} is null, else returns
     * the array.
     */
    public static Object[] checkAllNotNull(Object... array) {
      // A null array throws NullPointerException on array.length.
      checkNotNullRange(array, array.length);
      return array;
    }

    /**
     * Throws {@code NullPointerException} if any of the {@code length} elements in {@code array} is
     * null, else returns the array.
     */
    public static Object[] checkNotNullRange(Object[] array, int length) {
      // Only the first length elements are checked; a length above array.length throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < length; i++) {
        checkElement(array[i], i);
      }
      return array;
    }

    /**
     * Does no null checks.
     */
    public static Object[] copyPrefix(Object[] array, int length) {
      return ArraySupport.copyOf(array, length);
    }
}
