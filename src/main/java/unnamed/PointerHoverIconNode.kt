/*
 * Decides which pointer icon shows while a pointer hovers over nested hover-icon nodes. Each node
 * tracks isPointerInside from Main-pass Enter and Exit events. When that changes, it walks
 * ancestor and descendant nodes of the same key to pick an icon, and passes the icon, or null to
 * reset, to LocalPointerIconService. A hovered ancestor with overrideDescendants wins over its
 * subtree; otherwise a hovered descendant keeps control.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.traverseAncestors
import androidx.compose.ui.node.traverseDescendants
import androidx.compose.ui.platform.LocalPointerIconService
import androidx.compose.ui.unit.IntSize

internal class PointerHoverIconNode(
    private var icon: PointerIcon?,
    private var overrideDescendants: Boolean
) : Modifier.Node(), TraversableNode, PointerInputModifierNode, CompositionLocalConsumerModifierNode {
    /**
     * Ancestor and descendant traversals only visit nodes carrying this same key.
     */
    override val traverseKey = "androidx.compose.ui.input.pointer.PointerHoverIcon"
    private var isPointerInside: Boolean = false

    /**
     * Runs the exit logic while the node is still attached, so an ancestor's icon or a reset is
     * applied before it leaves the tree.
     */
    override fun onDetach() {
        onPointerExit()
        super.onDetach()
    }

    override fun onCancelPointerInput() {
        onPointerExit()
    }

    /**
     * Only the Main pass is handled, so each Enter or Exit acts once rather than once per pass.
     */
    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        if (pass == PointerEventPass.Main) {
            if (pointerEvent.type == PointerEventType.Enter) {
                onPointerEnter()
            } else if (pointerEvent.type == PointerEventType.Exit) {
                onPointerExit()
            }
        }
    }

    fun onPointerEnter() {
        isPointerInside = true
        propagateIconChange()
    }

    fun onPointerExit() {
        // A second exit, such as a cancel followed by detach, does nothing.
        if (!isPointerInside) return
        isPointerInside = false
        if (isAttached) updateFromAncestorOrReset()
    }

    fun setIcon(icon: PointerIcon?) {
        // Equal icons are ignored, and a changed icon is only pushed while hovered.
        if (this.icon == icon) return
        this.icon = icon
        if (isPointerInside) propagateIconChange()
    }

    /**
     * Turning override on applies this node's icon, or an overriding ancestor's, at once. Turning
     * it off hands control back to a hovered descendant.
     */
    fun setOverrideDescendants(overrideDescendants: Boolean) {
        if (this.overrideDescendants == overrideDescendants) return
        this.overrideDescendants = overrideDescendants
        if (overrideDescendants) {
            if (isPointerInside) updatePointerIcon()
        } else {
            if (isPointerInside) updateAncestorIcon()
        }
    }

    fun updatePointerIcon() {
        val overridingAncestor: PointerHoverIconNode? = findHoveredAncestor()
        // If the overriding ancestor's icon is null, this node's icon is used instead. If the
        // service is null, nothing is set.
        val newIcon: PointerIcon? = overridingAncestor?.icon ?: icon
        currentValueOf(LocalPointerIconService)?.setIcon(newIcon)
    }

    fun resetPointerIcon() {
        currentValueOf(LocalPointerIconService)?.setIcon(null)
    }

    /**
     * Walks up from the nearest ancestor, takes the first hovered node, then replaces it with any
     * hovered overriding node further up. Example: A hovered, B not, C hovered and overriding
     * gives C. With no hovered ancestor, the icon resets to null.
     */
    fun updateFromAncestorOrReset() {
        var ancestor: PointerHoverIconNode? = null
        traverseAncestors { node ->
            if (ancestor == null && node.isPointerInside) {
                ancestor = node
            } else if (ancestor != null && node.overrideDescendants && node.isPointerInside) {
                ancestor = node
            }
            true
        }
        ancestor?.updatePointerIcon() ?: resetPointerIcon()
    }

    fun propagateIconChange() {
        // Unless this node overrides, the first hovered descendant found stops the walk and this
        // node leaves the icon alone.
        var doUpdateIcon = true
        if (!overrideDescendants) {
            traverseDescendants { node ->
                if (node.isPointerInside) {
                    doUpdateIcon = false
                    TraverseDescendantsAction.CancelTraversal
                } else TraverseDescendantsAction.ContinueTraversal
            }
        }
        if (doUpdateIcon) updatePointerIcon()
    }

    fun updateAncestorIcon() {
        if (!isPointerInside) return
        val ancestor: PointerHoverIconNode =
            if (overrideDescendants) this else findOverridingAncestor() ?: this
        // With no hovered descendant, this node applies its own icon.
        ancestor.updatePointerIcon()
    }

    // Walks the descendants; the subtree below a hovered node that overrides its descendants is skipped.
    fun findOverridingAncestor(): PointerHoverIconNode? {
        // Ends as the last hovered node visited, so hovered B under hovered A yields B, unless A
        // overrides, in which case B is skipped and A stays.
        var ancestor: PointerHoverIconNode? = null
        traverseDescendants { node ->
            var traverseBehavior: TraverseDescendantsAction = TraverseDescendantsAction.ContinueTraversal
            if (node.isPointerInside) {
                ancestor = node
                if (node.overrideDescendants) traverseBehavior =
                    TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
            }
            traverseBehavior
        }
        return ancestor
    }

    /**
     * Keeps overwriting while walking up, so the result is the outermost hovered overriding
     * ancestor. Returning true visits every ancestor.
     */
    fun findHoveredAncestor(): PointerHoverIconNode? {
        var ancestor: PointerHoverIconNode? = null
        traverseAncestors { node ->
            if (node.overrideDescendants && node.isPointerInside) {
                ancestor = node
            }
            true
        }
        return ancestor
    }
}
