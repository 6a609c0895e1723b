package unnamed;

public interface IndexedItemProvider {
    /**
     * Sole abstract method, so a lambda can implement this interface.
     */
    ProvidedItem get(int index);
}
