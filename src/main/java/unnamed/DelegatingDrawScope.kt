/*
 * Runs the draw phase for chains of draw modifier nodes on one shared CanvasDrawScope.
 * drawWithModifier points the draw context at a node's coordinator, canvas, size and layer, calls
 * the node's draw(), then puts the previous values back. While draw() runs, drawDelegate names the
 * node being drawn. When that node calls drawContent, the scope finds the next draw node after it
 * and walks it and its delegates, drawing each through its own coordinator's scope; with no next
 * node it draws the inner coordinator. Calls nest, so each call restores the state it replaced on
 * the way out.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.toSize

internal class DelegatingDrawScope(
    val canvasDrawScope: CanvasDrawScope = CanvasDrawScope()
) : DrawScope by canvasDrawScope, ContentDrawScope {
    /**
     * The node whose draw() is currently running; drawContent needs it to find what comes next,
     * and it is null outside drawWithModifier.
     */
    private var drawDelegate: DrawModifierNode? = null

    /**
     * Both read through to canvasDrawScope, so they reflect the values drawWithModifier swaps in
     * for each node.
     */
    override val drawContext: DrawContext
        get() = canvasDrawScope.drawContext

    override val layoutDirection: LayoutDirection
        get() = canvasDrawScope.layoutDirection

    /**
     * Draws one node with the scope of the layout node that owns its draw coordinator, using that
     * coordinator's size, so density and layout direction come from where the node sits.
     */
    fun drawWithNode(delegate: DrawModifierNode, canvas: Canvas, layer: GraphicsLayer?) {
        val drawNode = delegate.requireCoordinator(Nodes.Draw)
        val size = drawNode.size.toSize()

        drawNode.layoutNode.drawScope.drawWithModifier(canvas, size, drawNode, delegate, layer)
    }

    // Draws every draw node reachable from head, including those nested in delegating nodes.
    fun drawModifierChain(
        canvas: Canvas,
        size: Size,
        nodeCoordinator: NodeCoordinator,
        head: Modifier.Node,
        graphicsLayer: GraphicsLayer?
    ) {
        val mask = Nodes.Draw.mask
        var branches: MutableVector<Modifier.Node>? = null
        var node: Modifier.Node? = head

        outer@ while (node != null) {
            if (node is DrawModifierNode) {
                // A draw node is drawn, but its child nodes are not followed here; the loop goes
                // straight to the pending branches.
                drawWithModifier(canvas, size, nodeCoordinator, node, graphicsLayer)
            } else if ((node.kindSet and mask) != 0 && node is DelegatingNode) {
                // if we encounter a delegate, we want to continue down
                // the delegate chain, but if there are multiple, we
                // should search down all delegates and then jump into
                // the children delegates
                var count = 0

                // Walks the delegate list: the first delegate with the draw bit becomes the next
                // node, and any further one pushes that first node and itself onto branches. For
                // delegates A (draw), B (none), C (draw): A becomes node, then C pushes A and C
                // and clears node, so the loop pops C first and A after.
                var currentNode = node.delegate
                while (currentNode != null) {
                    if ((currentNode.kindSet and mask) != 0) {
                        count++
                        if (count == 1) {
                            // we have the first node, we can use this as the
                            // current delegate (for now)
                            node = currentNode
                        } else {
                            if (branches == null) {
                                branches = MutableVector(arrayOfNulls<Modifier.Node>(16), size = 0)
                            }

                            if (node != null) {
                                branches.add(node)
                                node = null
                            }

                            branches.add(currentNode)
                        }
                    }

                    currentNode = currentNode.child
                }

                if (count == 1) {
                    // we only had one node in the nested delegation tree
                    // so let's loop over it
                    continue@outer
                }
            }

            // continue with the next pending branch, or leave the loop
            // when there is none
            node = branches.pop()
        }
    }

    fun drawWithModifier(
        canvas: Canvas,
        size: Size,
        nodeCoordinator: NodeCoordinator,
        drawModifier: DrawModifierNode,
        layerHandle: GraphicsLayer?
    ) {
        val delegate = this.drawDelegate
        // Set before draw() so a drawContent call inside it knows which node is drawing; the
        // previous value is put back afterwards so an outer draw() that nests this call still sees
        // its own node.
        this.drawDelegate = drawModifier

        with(this@DelegatingDrawScope.canvasDrawScope) {
            val newLayoutDirection = nodeCoordinator.layoutDirection
            val prevDensity = drawContext.density
            val prevLayoutDirection = drawContext.layoutDirection
            val prevCanvas = drawContext.canvas
            val prevSize = drawContext.size
            val prevGraphicsLayer = drawContext.graphicsLayer
            // The coordinator serves as the density, so dp and sp conversions inside draw() follow
            // it.
            drawContext.density = nodeCoordinator
            drawContext.layoutDirection = newLayoutDirection
            drawContext.canvas = canvas
            drawContext.size = size
            drawContext.graphicsLayer = layerHandle
            // The save/restore pair in try/finally keeps clips and transforms the node applies
            // from leaking into later draws, even when draw() throws.
            canvas.save()
            try {
                with(drawModifier) {
                    this@DelegatingDrawScope.draw()
                }
            } finally {
                canvas.restore()
                drawContext.density = prevDensity
                drawContext.layoutDirection = prevLayoutDirection
                drawContext.canvas = prevCanvas
                drawContext.size = prevSize
                drawContext.graphicsLayer = prevGraphicsLayer
            }
        }

        this.drawDelegate = delegate
    }

    override fun drawContent() {
        with(drawContext) {
            val canvas = canvas
            // Non-null only while a node's draw() is running, so drawContent must be called from
            // inside draw(); anywhere else the !! throws.
            val delegate = drawDelegate!!

            val head = delegate.nextDrawNode()
            if (head != null) {
                val mask = Nodes.Draw.mask
                var branches: MutableVector<Modifier.Node>? = null
                var node: Modifier.Node? = head

                outer@ while (node != null) {
                    if (node is DrawModifierNode) {
                        drawWithNode(node, canvas, graphicsLayer)
                    } else if ((node.kindSet and mask) != 0 && node is DelegatingNode) {
                        var count = 0

                        var currentNode = node.delegate
                        while (currentNode != null) {
                            if ((currentNode.kindSet and mask) != 0) {
                                count++
                                if (count == 1) {
                                    node = currentNode
                                } else {
                                    if (branches == null) {
                                        branches = MutableVector(arrayOfNulls<Modifier.Node>(16), size = 0)
                                    }

                                    if (node != null) {
                                        branches.add(node)
                                        node = null
                                    }

                                    branches.add(currentNode)
                                }
                            }

                            currentNode = currentNode.child
                        }

                        if (count == 1) {
                            continue@outer
                        }
                    }

                    node = branches.pop()
                }
            } else {
                // no further draw node: draw the content of the wrapped coordinator
                var wrapped = delegate.requireCoordinator(Nodes.Draw)
                // When the calling node is the last node of its coordinator, the next content is
                // the coordinator it wraps; otherwise that coordinator itself is drawn.
                if (wrapped.tail === delegate.node) {
                    wrapped = wrapped.wrapped!!
                }

                wrapped.drawNode(canvas, graphicsLayer)
            }
        }
    }
}
