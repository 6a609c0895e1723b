/*
 * Iterates map entries stored as adjacent pairs in a flat array and returns each pair as a
 * Map.Entry.
 */
package unnamed;

import java.util.Map;

public final class EntryIterator extends xbh {
    public static final int $stable = 8;
    public final MapEntryIterator map;

    public EntryIterator(MapEntryIterator mapEntryIterator) {
        this.map = mapEntryIterator;
    }

    @Override
    public Map.Entry next() {
        Checks.a(g());
        // Moves the cursor two slots ahead, then builds the entry from the two slots it just
        // passed.
        n(e() + 2);
        return new aab(this.map, d()[e() - 2], d()[e() - 1]);
    }
}
