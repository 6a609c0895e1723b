/*
 * Acts as a cursor over a trie node buffer. Slots below size are read by currentValue, or passed
 * two at a time with skipPair, while slots from size to the buffer's end are read as child
 * TrieNodes by currentNode and advance. The cursor starts on the empty node's buffer with size 0,
 * so hasNext stays false until reset or setState supplies data.
 */
package unnamed

abstract class TrieNodeBaseIterator<K, V, T> : Iterator<T> {
    private var buffer: Array<Any?> = TrieNode.EMPTY.buffer
    private var size = 0
    private var index = 0

    fun getBuffer(): Array<Any?> = buffer

    fun getIndex(): Int = index

    fun isIndexInRange(): Boolean = index < size

    fun isNodeAvailable(): Boolean {
        ensureHasNext(index >= size)
        return index < buffer.size
    }

    override fun hasNext(): Boolean = isIndexInRange()

    fun currentValue(): Any? {
        ensureHasNext(isIndexInRange())
        return buffer[index]
    }

    fun currentNode(): TrieNode<K, V> {
        ensureHasNext(isNodeAvailable())
        @Suppress("UNCHECKED_CAST")
        return buffer[index] as TrieNode<K, V>
    }

    fun skipPair() {
        ensureHasNext(isIndexInRange())
        // Moves two slots at once, so from an even index with an even size the index lands exactly
        // on size and hasNext turns false.
        index += 2
    }

    fun advance() {
        ensureHasNext(isNodeAvailable())
        ++index
    }

    fun reset(buffer: Array<Any?>, size: Int) = setState(buffer, size, 0)

    fun setState(buffer: Array<Any?>, size: Int, index: Int) {
        this.buffer = buffer
        this.size = size
        this.index = index
    }

    fun setIndex(index: Int) {
        this.index = index
    }
}
