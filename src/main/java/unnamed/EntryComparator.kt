/*
 * Orders ActivityStorage entries by ascending created value, using compareValues for the
 * comparison.
 */
package unnamed

import java.util.Comparator

class EntryComparator : Comparator<ActivityStorage> {

    override fun compare(o1: ActivityStorage, o2: ActivityStorage): Int {
        return compareValues(o1.created, o2.created)
    }
}
