/*
 * Collects scheduled ItemHost nodes and resets them in one batch. add and setSingle mark a node as
 * scheduled. sortAndProcess sorts the queue deepest first, copies it into a reused array, clears
 * the queue, then walks the array from its end so that shallower nodes are handled first. Each
 * reset also resets all children and clears their scheduled flags.
 */
package unnamed

import androidx.compose.runtime.collection.mutableVectorOf

internal class NodeQueue {
    private val queue = mutableVectorOf<ItemHost>()
    private var sortedNodes: Array<ItemHost?>? = null

    fun sortAndProcess() {
        queue.sortWith(NodeComparator)
        val queue = queue
        var size = queue.size
        val nodes = sortedNodes.let { node ->
            if (node == null || node.size < size) {
                // The array has at least 16 slots and is kept between calls; entries past size are
                // never read.
                arrayOfNulls<ItemHost>(MinArraySize.coerceAtLeast(queue.size))
            } else {
                node
            }
        }
        // Detach the cached array while it is in use
        sortedNodes = null
        for (i in 0 until size) {
            nodes[i] = queue[i]
        }
        queue.clear()
        // Walk the sorted nodes from last to first
        while (--size >= 0) {
            // Shallowest first, because resetting a parent clears isScheduled on its descendants,
            // so a queued descendant is skipped instead of being reset twice.
            val node = nodes[size]!!
            if (node.isScheduled) {
                resetRecursively(node)
            }
        }
        sortedNodes = nodes
    }

    private fun resetRecursively(node: ItemHost) {
        node.reset()
        node.isScheduled = false
        node.children.forEach { child ->
            resetRecursively(child)
        }
    }

    val isEmpty: Boolean
        get() = queue.isEmpty()

    fun add(node: ItemHost) {
        queue.add(node)
        node.isScheduled = true
    }

    fun setSingle(node: ItemHost) {
        queue.clear()
        queue.add(node)
        node.isScheduled = true
    }

    fun remove(node: ItemHost) {
        queue.remove(node)
    }

    companion object {
        private val NodeComparator = Comparator<ItemHost> { a, b ->
            val depthComparison = b.depth.compareTo(a.depth)
            if (depthComparison != 0) {
                depthComparison
            } else {
                // Nodes at equal depth are ordered by hashCode.
                a.hashCode().compareTo(b.hashCode())
            }
        }
        private const val MinArraySize = 16
    }
}
