/*
 * Returns the ProvidedItem at an integer index; a single abstract method.
 */
package unnamed;

public interface ProvidedItemIndexLookup {
    ProvidedItem get(int index);
}
