/*
 * Measures its child with the incoming constraints, reports the child's own size, and places it at
 * the origin inside a graphics layer configured by the mutable block. Z1 pushes the current block
 * to the wrapped coordinator with a forced parameter update.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.Nodes
import androidx.compose.ui.node.requireCoordinator
import androidx.compose.ui.unit.Constraints

internal class BlockGraphicsLayerModifier(
    var block: GraphicsLayerScope.() -> Unit,
) : Modifier.Node(), LayoutModifierNode {

    /**
     * With auto-invalidation off, assigning a new block does not by itself trigger remeasure or
     * replacement, so Z1 must push it.
     */
    override val shouldAutoInvalidate: Boolean
        get() = false

    // Hands the current block to the wrapped coordinator and forces its layer parameters to update.
    fun Z1() {
        requireCoordinator(Nodes.Layout).wrapped?.updateLayerBlock(
            block,
            forceUpdateLayerParameters = true,
        )
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val placeable = measurable.measure(constraints)
        return layout(
            placeable.width,
            placeable.height
        ) {
            // Block is read at placement time, so any later placement uses whichever block is
            // assigned then.
            placeable.placeWithLayer(
                0,
                0,
                layerBlock = block,
            )
        }
    }

    override fun toString(): String {
        return "BlockGraphicsLayerModifier(block=$block)"
    }

}
