/*
 * Turns removal of one string from a SnapshotStateList into a callable function.
 */
package unnamed

import androidx.compose.runtime.snapshots.SnapshotStateList

class CollectionRemoveReference(
    private val receiver: SnapshotStateList<String>,
) : Function1<String, Unit> {
    override fun invoke(item: String) {
        receiver.remove(item)
    }
}
