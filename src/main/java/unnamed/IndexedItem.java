/*
 * Exposes a count and an index as two int accessors.
 */
package unnamed;

public interface IndexedItem {
    int getCount();
    int getIndex();
}
