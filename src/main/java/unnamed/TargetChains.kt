/*
 * Finds target nodes in a layout element's modifier chain and wraps one into a TargetChain,
 * alongside helpers for orders, config lookup and ancestor search. Both searches run the same
 * walk. They skip the chain when its aggregate bits miss the mask, scan nodes from head(), and
 * descend through delegating nodes for each node whose A1() bits hit the mask, keeping extra
 * matching delegates on a NodeStack. createTargetChain takes the first TargetModifierNode it
 * finds, while activeFocusTargetNode also requires isActiveTarget().
 */
package unnamed

import androidx.compose.ui.Modifier

/**
 * Builds a [TargetChain] from the first node of kind 8 in the node chain of [coordinator],
 * looking into delegating nodes as well.
 */
fun createTargetChain(coordinator: LayoutElement, consumedAllChanges: Boolean): TargetChain {
    val chain = coordinator.nodes()
    val mask = NodeKindMask.of(8)
    var found: TargetModifierNode? = null
    // Cheap whole-chain test: if no node's bits match the mask, the walk is skipped and found
    // stays null.
    if ((ModifierNodeList.aggregateKinds(chain) and mask) != 0) {
        var node: Modifier.Node? = chain.head()
        search@ while (node != null) {
            if ((node.A1() and mask) != 0) {
                var current: Modifier.Node? = node
                var stack: NodeStack? = null
                while (current != null) {
                    if (current is TargetModifierNode) {
                        found = current
                        break@search
                    }
                    // With exactly one matching delegate, the walk descends into it directly. With
                    // two or more, all of them go on the stack, including the first one already
                    // moved into current, and current is cleared.
                    if ((current.A1() and mask) != 0 && current is DelegatingModifierNode) {
                        var delegate = current.firstDelegate()
                        var count = 0
                        while (delegate != null) {
                            if ((delegate.A1() and mask) != 0) {
                                if (++count == 1) {
                                    current = delegate
                                } else {
                                    if (stack == null) {
                                        stack = NodeStack(arrayOfNulls<Modifier.Node>(16), 0)
                                    }
                                    if (current != null) {
                                        stack.add(current)
                                        current = null
                                    }
                                    stack.add(delegate)
                                }
                            }
                            delegate = delegate.w1()
                        }
                        if (count == 1) {
                            // Re-examines the single delegate without touching the stack.
                            continue
                        }
                    }
                    // No match at this level, so the walk takes the next pending node and ends the
                    // inner loop when popOrNull yields null.
                    current = NodeStacks.popOrNull(stack)
                }
            }
            // Scanning stops at the first node whose v1() bits miss the mask, so nodes after it
            // are never examined.
            if ((node.v1() and mask) == 0) {
                break
            }
            node = node.w1()
        }
    }
    // Both !! calls throw NullPointerException, the first when no target node was found and the
    // second when chainConfig() returns null.
    val target = found!!.targetNode()
    return TargetChain(target, consumedAllChanges, coordinator, coordinator.chainConfig()!!)
}

/**
 * Offsets the chain order by a fixed base: an order of 3 gives 1_000_000_003 here and
 * 2_000_000_003 from targetChainId.
 */
fun TargetChain.getLowOrder(): Int = 1_000_000_000 + targetChainOrder()

fun TargetChain.targetChainId(): Int = 2_000_000_000 + targetChainOrder()

/**
 * Returns null whenever getOrNull yields null. Any value that isn't a TargetSource makes the cast
 * throw ClassCastException.
 */
fun TargetChain.resolveTargetSource(): TargetSource? =
    ConfigLookup.getOrNull(config(), TargetKeys.sourceKey()) as TargetSource?

inline fun LayoutElement.findAncestor(condition: (LayoutElement) -> Boolean): LayoutElement? {
    // Starts at the parent, so the element itself is never tested. Returns the nearest matching
    // ancestor, or null once the parent chain ends.
    var ancestor = parentElement()
    while (ancestor != null) {
        if (condition(ancestor)) return ancestor
        ancestor = ancestor.parentElement()
    }
    return null
}

/**
 * The first node of kind 8 in the node chain, including delegates, that is an active target;
 * null if there is none.
 */
val LayoutElement.activeFocusTargetNode: TargetModifierNode?
    get() {
        val chain = nodes()
        val mask = NodeKindMask.of(8)
        var found: TargetModifierNode? = null
        if ((ModifierNodeList.aggregateKinds(chain) and mask) != 0) {
            var node: Modifier.Node? = chain.head()
            search@ while (node != null) {
                if ((node.A1() and mask) != 0) {
                    var current: Modifier.Node? = node
                    var stack: NodeStack? = null
                    while (current != null) {
                        if (current is TargetModifierNode) {
                            // An inactive target is neither returned nor searched through, because
                            // the else-if skips its delegates. The walk moves on to the next
                            // pending node.
                            if (current.isActiveTarget()) {
                                found = current
                                break@search
                            }
                        } else if ((current.A1() and mask) != 0 && current is DelegatingModifierNode) {
                            var delegate = current.firstDelegate()
                            var count = 0
                            while (delegate != null) {
                                if ((delegate.A1() and mask) != 0) {
                                    if (++count == 1) {
                                        current = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = NodeStack(arrayOfNulls<Modifier.Node>(16), 0)
                                        }
                                        if (current != null) {
                                            stack.add(current)
                                            current = null
                                        }
                                        stack.add(delegate)
                                    }
                                }
                                delegate = delegate.w1()
                            }
                            if (count == 1) {
                                continue
                            }
                        }
                        current = NodeStacks.popOrNull(stack)
                    }
                }
                if ((node.v1() and mask) == 0) {
                    break
                }
                node = node.w1()
            }
        }
        return found
    }
