/*
 * Pairs a Room Database with a set that tracks objects by reference identity, not equals().
 */
package unnamed

import androidx.room.Database
import java.util.Collections
import java.util.IdentityHashMap

internal class DatabaseTracker(
    val database: Database
) {
    val seenObjects: MutableSet<Any> = Collections.newSetFromMap<Any>(IdentityHashMap<Any, Boolean>())
}
