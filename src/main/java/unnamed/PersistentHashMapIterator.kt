/*
 * Mutable iterator over a persistent hash map's trie that rejects outside changes through a
 * modification-count snapshot. remove and putValue change the map themselves, then rebuild the
 * iterator's path from the root toward the next key by following 5-bit hash segments. Afterwards
 * they resync the snapshot, so only foreign edits throw. remove is allowed once per next call.
 */
package unnamed

import java.util.ConcurrentModificationException

/**
 * An iterator over a sequence of elements.
 */
internal open class PersistentHashMapIterator<K, V, out T>(
    private val map: PersistentHashMap<K, V>,
    nodeIterators: Array<TrieNodeBaseIterator<K, V, T>>
) : TrieIterator<K, V, T>(map.rootNode(), nodeIterators), MutableIterator<T> {

    /**
     * Snapshot compared on each next; reset after this iterator's own edits.
     */
    private var modCount: Int = map.modificationCount()
    private var lastKey: K? = null
    /**
     * Set by next and cleared by remove, so a second remove without next throws
     * IllegalStateException.
     */
    private var canRemove = false

    private fun checkModCount() {
        if (map.modificationCount() != modCount) {
            throw ConcurrentModificationException()
        }
    }

    fun checkCanRemove() {
        if (!canRemove) {
            throw IllegalStateException()
        }
    }

    // Re-positions the iterator path onto targetKey after the map has been changed.
    fun rebuildPath(hash: Int, trieNode: TrieNode<K, V>, targetKey: K?, pathLength: Int) {
        // Each level uses 5 hash bits, so at pathLength 7 (35 > 30) no bits remain and the node is
        // searched linearly.
        if (pathLength * 5 > 30) {
            // No hash bits left: walk the collision node until the key is found.
            path()[pathLength].setState(
                buffer = trieNode.buffer(),
                maxSize = trieNode.buffer().size,
                startIndex = 0
            )
            setPathLastIndex(pathLength)
            // Assumes targetKey is present, or this loop would not stop.
            while (currentKey() != targetKey) {
                path()[pathLength].skipPair()
            }
            return
        }

        val indexSegment = HashUtils.indexSegment(hash, pathLength * 5)
        // One bit for this segment, e.g. segment 3 gives mask 8.
        val mask = 1 shl indexSegment
        if (trieNode.hasEntryAt(mask)) {
            val elementIndex = trieNode.entryKeyIndex(mask)
            // maxSize entryCount * 2 limits this level to the node's key-value pairs.
            path()[pathLength].setState(
                buffer = trieNode.buffer(),
                maxSize = trieNode.entryCount() * 2,
                startIndex = elementIndex
            )
            setPathLastIndex(pathLength)
        } else {
            // Key lives deeper: record this level and recurse into the child with the next
            // segment.
            val nodeIndex = trieNode.nodeIndex(mask)
            val childNode = trieNode.nodeAtIndex(nodeIndex)
            path()[pathLength].setState(
                buffer = trieNode.buffer(),
                maxSize = trieNode.entryCount() * 2,
                startIndex = nodeIndex
            )
            rebuildPath(hash, childNode, targetKey, pathLength + 1)
        }
    }

    fun putValue(key: K, value: V) {
        // Absent keys are ignored, so putValue never inserts.
        if (!map.containsKey(key)) {
            return
        }

        if (hasNext()) {
            // Next key is captured before put because the map change can reshape the trie under
            // the old path.
            val nextKey = currentKey()
            map.put(key, value)
            rebuildPath(nextKey.hashCode(), map.rootNode(), nextKey, 0)
        } else {
            map.put(key, value)
        }
        modCount = map.modificationCount()
    }

    override fun next(): T {
        checkModCount()
        // Kept so remove knows which key to delete.
        lastKey = currentKey()
        canRemove = true
        return super.next()
    }

    override fun remove() {
        checkCanRemove()
        if (hasNext()) {
            val nextKey = currentKey()
            map.remove(lastKey)
            rebuildPath(nextKey.hashCode(), map.rootNode(), nextKey, 0)
        } else {
            map.remove(lastKey)
        }
        lastKey = null
        canRemove = false
        modCount = map.modificationCount()
    }
}
