/*
 * Immutable, random-access List whose factories null-check elements and hand arrays to
 * ArrayBackedList, returning one shared empty instance for length zero. reverse and subList return
 * views (ReversedList, SubListView) that map indexes onto the list beneath instead of copying.
 * Every positional mutator is final and throws UnsupportedOperationException, and iteration goes
 * through ImmutableListIterator, which reads elements back with get.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

/**
 * An immutable {@link List} whose contents will never change.
 */
public abstract class ReadOnlyList extends ReadOnlyCollection implements List, RandomAccess {
  /**
   * One iterator over the empty list at position 0, returned by listIterator for any empty list.
   */
  public static final ReadOnlyListIterator EMPTY_ITERATOR = new ImmutableListIterator(ArrayBackedList.EMPTY, 0);

  public static ReadOnlyList of(Object e1) {
    return ofArray(e1);
  }

  /**
   * Returns an immutable list containing the given elements, in order.
   *
   * @throws NullPointerException if any element is null
   */
  public static ReadOnlyList of(Object e1, Object e2) {
    return ofArray(e1, e2);
  }

  public static ReadOnlyList of(Object e1, Object e2, Object e3) {
    return ofArray(e1, e2, e3);
  }

  public static ReadOnlyList of(Object e1, Object e2, Object e3, Object e4, Object e5) {
    return ofArray(e1, e2, e3, e4, e5);
  }

  public static ReadOnlyList of(Object e1, Object e2, Object e3, Object e4, Object e5, Object e6, Object e7) {
    return ofArray(e1, e2, e3, e4, e5, e6, e7);
  }

  /** Returns an immutable list of the given elements, sorted by the specified comparator. */
  public static ReadOnlyList sortedCopyOf(Comparator comparator, Iterable elements) {
    // Order matters: elements are copied into an array and null-checked before sorting, so a null
    // element fails with its index rather than inside the comparator.
    IndexChecks.checkNotNull(comparator);
    Object[] array = IterableSupport.toArray(elements);
    ArrayChecks.checkAllNotNull(array);
    Arrays.sort(array, comparator);
    return asImmutable(array);
  }

  public static ReadOnlyList asImmutable(Object[] elements) {
    return fromArray(elements, elements.length);
  }

  /**
   * A length of zero returns the shared empty list; otherwise the array and length go to
   * ArrayBackedList.
   */
  public static ReadOnlyList fromArray(Object[] contents, int length) {
    return length == 0 ? empty() : new ArrayBackedList(contents, length);
  }

  public static ImmutableListBuilder builder() {
    return new ImmutableListBuilder();
  }

  @Override
  public ReadOnlyListIterator listIterator() {
    return listIterator(0);
  }

  /**
   * Throws NullPointerException naming the first null index; the array itself is handed on,
   * whereas copyOfArray clones it first.
   */
  public static ReadOnlyList ofArray(Object... elements) {
    return asImmutable(ArrayChecks.checkAllNotNull(elements));
  }

  public static ReadOnlyList copyOf(Collection elements) {
    if (elements instanceof ReadOnlyCollection) {
      // Partial views are copied so the result does not hold on to a larger backing array.
      ReadOnlyList list = ((ReadOnlyCollection) elements).asList();
      return list.isPartialView()
          ? asImmutable(list.toArray())
          : list;
    }
    // Any other collection is snapshotted through toArray and then null-checked like ofArray.
    return ofArray(elements.toArray());
  }

  /** Returns a list holding a copy of the array's elements. */
  public static ReadOnlyList copyOfArray(Object[] elements) {
    // An empty array returns the shared empty list without cloning.
    return (elements.length == 0) ? empty() : ofArray((Object[]) elements.clone());
  }

  public static ReadOnlyList empty() {
    return ArrayBackedList.EMPTY;
  }

  public static class ImmutableListIterator extends IndexedListIterator {
    public final ReadOnlyList list;

    public ImmutableListIterator(ReadOnlyList list, int index) {
      super(list.size(), index);
      this.list = list;
    }

    @Override
    public Object elementAt(int index) {
      return list.get(index);
    }
  }

  @Override
  public ReadOnlyIterator readOnlyIterator() {
    return listIterator();
  }

  @Override
  public ReadOnlyListIterator listIterator(int index) {
    // Index may equal size(), which places the cursor after the last element.
    IndexChecks.checkPositionIndex(index, size());
    // Only index 0 passes the check on an empty list, so the shared iterator is returned.
    if (isEmpty()) {
      return EMPTY_ITERATOR;
    }
    return new ImmutableListIterator(this, index);
  }

  public ReadOnlyList reverse() {
    // Lists of zero or one element read the same reversed, so this is returned.
    return (size() <= 1) ? this : new ReversedList(this);
  }

  /**
   * View that reads forward from its end: reversed index i maps to forward index size-1-i.
   */
  public static class ReversedList extends ReadOnlyList {
    public final transient ReadOnlyList forward;

    public ReversedList(ReadOnlyList backingList) {
      this.forward = backingList;
    }

    public final int reverseIndex(int index) {
      // For size 5, index 0 maps to 4 and index 4 maps to 0.
      return (size() - 1) - index;
    }

    public final int reverseOffset(int index) {
      // Converts an exclusive bound: for size 5, bound 3 maps to 2.
      return size() - index;
    }

    @Override
    public ReadOnlyList reverse() {
      // Reversing twice gives back the original list rather than a view of a view.
      return forward;
    }

    @Override
    public boolean contains(Object object) {
      return forward.contains(object);
    }

    @Override
    public int indexOf(Object object) {
      // The first match in reversed order is the last match in forward order, hence lastIndexOf.
      int index = forward.lastIndexOf(object);
      return (index >= 0) ? reverseIndex(index) : -1;
    }

    @Override
    public int lastIndexOf(Object object) {
      int index = forward.indexOf(object);
      return (index >= 0) ? reverseIndex(index) : -1;
    }

    @Override
    public ReadOnlyList subList(int fromIndex, int toIndex) {
      IndexChecks.checkPositionIndexes(fromIndex, toIndex, size());
      // For size 5, subList(1, 3) becomes forward.subList(2, 4).reverse(), covering forward
      // indexes 3 then 2.
      return forward.subList(reverseOffset(toIndex), reverseOffset(fromIndex)).reverse();
    }

    @Override
    public Object get(int index) {
      IndexChecks.checkElementIndex(index, size());
      return forward.get(reverseIndex(index));
    }

    @Override
    public Iterator iterator() {
      return super.readOnlyIterator();
    }

    @Override
    public int size() {
      return forward.size();
    }

    @Override
    public boolean isPartialView() {
      return forward.isPartialView();
    }
  }

  @Override
  public ReadOnlyList subList(int fromIndex, int toIndex) {
    IndexChecks.checkPositionIndexes(fromIndex, toIndex, size());
    // A full range returns this, an empty range the shared empty list, and anything else a view.
    int length = toIndex - fromIndex;
    if (length == size()) {
      return this;
    } else if (length == 0) {
      return empty();
    }
    return subListUnchecked(fromIndex, toIndex);
  }

  public ReadOnlyList subListUnchecked(int fromIndex, int toIndex) {
    return new SubListView(fromIndex, toIndex - fromIndex);
  }

  /**
   * Inner class: each view reads through its enclosing list, shifting indexes by offset.
   */
  public class SubListView extends ReadOnlyList {
    public final transient int offset;
    public final transient int length;

    public SubListView(int offset, int length) {
      this.offset = offset;
      this.length = length;
    }

    @Override
    public int size() {
      return length;
    }

    @Override
    public boolean isPartialView() {
      return true;
    }

    @Override
    public ReadOnlyList subList(int fromIndex, int toIndex) {
      IndexChecks.checkPositionIndexes(fromIndex, toIndex, length);
      // Goes to the enclosing list with both bounds shifted, so nested views do not stack; offset
      // 2 with subList(1, 3) asks the enclosing list for subList(3, 5).
      return ReadOnlyList.this.subList(fromIndex + offset, toIndex + offset);
    }

    @Override
    public Object get(int index) {
      IndexChecks.checkElementIndex(index, length);
      return ReadOnlyList.this.get(index + offset);
    }

    @Override
    public Iterator iterator() {
      return super.readOnlyIterator();
    }

    @Override
    public Object[] backingArray() {
      return ReadOnlyList.this.backingArray();
    }

    /**
     * Both bounds add offset to the enclosing list's backingStart; for offset 2, start 0 and
     * length 3 the range is 2 to 5.
     */
    @Override
    public int backingStart() {
      return offset + ReadOnlyList.this.backingStart();
    }

    @Override
    public int backingEnd() {
      return offset + ReadOnlyList.this.backingStart() + length;
    }
  }

  @Override
  public final ReadOnlyList asList() {
    return this;
  }

  @Override
  public final void add(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(int index, Collection newElements) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object remove(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object set(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  /**
   * Writes size() elements from dst[offset] on and returns the next free index; dst needs that
   * much room.
   */
  @Override
  public int copyInto(Object[] dst, int offset) {
    int size = size();
    for (int i = 0; i < size; i++) {
      dst[offset + i] = get(i);
    }
    return offset + size;
  }

  @Override
  public boolean contains(Object object) {
    return indexOf(object) >= 0;
  }

  @Override
  public Iterator iterator() {
    return readOnlyIterator();
  }

  @Override
  public boolean equals(Object obj) {
    return ListSupport.listEquals(this, obj);
  }

  @Override
  public int hashCode() {
    // Same 31-based formula as List.hashCode, so equal lists hash alike; for a single element a
    // the result is 31 + a.hashCode().
    int hashCode = 1;
    int size = size();
    for (int i = 0; i < size; i++) {
      hashCode = 31 * hashCode + get(i).hashCode();

      hashCode = ~~hashCode;
    }

    return hashCode;
  }

  @Override
  public int indexOf(Object object) {
    // A null argument gets -1 without searching.
    return (object == null) ? -1 : ListSupport.indexOf(this, object);
  }

  @Override
  public int lastIndexOf(Object object) {
    return (object == null) ? -1 : ListSupport.lastIndexOf(this, object);
  }

  /**
   * Appends into the base Builder's contents array and count, starting at capacity 4.
   */
  public static final class ImmutableListBuilder extends ReadOnlyCollection.Builder {

    public ImmutableListBuilder() {
      this(4);
    }

    /**
     * Appends {@code element} to the list being built.
     *
     * @param element the element to add
     * @return this builder
     */
    @Override
    public ImmutableListBuilder add(Object element) {
      super.append(element);
      return this;
    }

    public ImmutableListBuilder addAll(Object... elements) {
      super.appendAll(elements);
     return this;
    }

    public ImmutableListBuilder addAll(Iterable elements) {
      super.appendAll(elements);
      return this;
    }

    public ReadOnlyList build() {
      // Sets shared, then passes contents and count to fromArray; an empty builder yields the
      // shared empty list.
      shared = true;
      return ReadOnlyList.fromArray(contents, count);
    }

    public ImmutableListBuilder(int capacity) {
      super(capacity);
    }
  }
}
