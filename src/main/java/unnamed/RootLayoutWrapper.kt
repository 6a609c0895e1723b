/*
 * Acts as the outermost layout coordinator of an item host. It measures the host's children
 * through the host's measure policy, draws placed children in z-order, and runs hit tests from the
 * topmost child down. An optional lookahead delegate runs a parallel measure pass over lookahead
 * measurables and, when present, supplies alignment lines. The delegate is created eagerly when
 * the host has a lookahead root, or later on demand. Each placement notifies the host's
 * measure-pass delegate, unless the placement is only for alignment.
 */
package unnamed

class RootLayoutWrapper(itemHost: ItemHost) : LayoutWrapper(itemHost) {

    companion object {
        /**
         * Shared by all instances and used only to outline layout bounds when the owner asks for
         * them.
         */
        private val layoutBoundsPaint = Paint().also {
            it.setColor(Color.g())
            it.setStrokeWidth(1f)
            it.setStyle(PaintingStyle.b())
        }
    }

    val ownerRegistry = OwnerRegistry()

    private var lookaheadDelegate: LookaheadDelegate? = null

    init {
        // ownerRegistry is declared above this block, so it is already initialized when registry()
        // returns it here and this wrapper attaches itself.
        registry().attachCoordinator(this)
        lookaheadDelegate = if (itemHost.lookaheadRoot() != null) LookaheadDelegateImpl() else null
    }

    /**
     * Creates a delegate only when none exists, so repeated calls keep the first one.
     */
    override fun ensureLookaheadDelegateCreated() {
        if (getLookaheadDelegate() == null) {
            setLookaheadDelegate(LookaheadDelegateImpl())
        }
    }

    fun setLookaheadDelegate(lookaheadDelegate: LookaheadDelegate?) {
        this.lookaheadDelegate = lookaheadDelegate
    }

    override fun getLookaheadDelegate(): LookaheadDelegate? = lookaheadDelegate

    override fun maxIntrinsicWidth(i: Int): Int = itemHost().maxIntrinsicWidth(i)

    override fun minIntrinsicWidth(i: Int): Int = itemHost().minIntrinsicWidth(i)

    override fun minIntrinsicHeight(i: Int): Int = itemHost().minIntrinsicHeight(i)

    override fun maxIntrinsicHeight(i: Int): Int = itemHost().maxIntrinsicHeight(i)

    override fun measure(l: Long): Placeable {
        // When forced, the lookahead delegate's constraints replace the incoming ones, and that
        // delegate must exist or the !! throws.
        val constraints = if (forceMeasureWithLookaheadConstraints()) {
            getLookaheadDelegate()!!.constraints()
        } else {
            l
        }
        setMeasurementConstraints(constraints)
        val children = itemHost().childrenForMeasure()
        val size = children.size()
        // Every child is reset to NotUsed before the measure policy runs.
        if (size > 0) {
            val content = children.content()
            var i = 0
            do {
                (content[i] as ItemHost).measurePassDelegate().setMeasuredByParent(ItemHost.UsageByParent.NotUsed)
            } while (++i < size)
        }
        // The policy measures with the same constraints just stored, and its result becomes this
        // wrapper's measure result before onMeasured runs.
        setMeasureResult(itemHost().measurePolicy().measure(this, itemHost().childMeasurables(), constraints))
        onMeasured()
        return this
    }

    /**
     * A present lookahead delegate takes precedence. Otherwise the line comes from the last
     * measure result, and Int.MIN_VALUE means the line is absent.
     */
    override fun get(alignmentLine: AlignmentLine): Int {
        val linePosition = getLookaheadDelegate()
        if (linePosition != null) {
            return linePosition.get(alignmentLine)
        }
        return measureResult().alignmentLines().get(alignmentLine) ?: Int.MIN_VALUE
    }

    override fun registry(): OwnerRegistry {
        return ownerRegistry
    }

    /**
     * Both placement overrides end in invalidateMeasurement, so the host learns of every
     * placement.
     */
    override fun placeAt(l: Long, f1: Float, layerHandle: LayerHandle?) {
        super.placeAt(l, f1, layerHandle)
        invalidateMeasurement()
    }

    override fun placeWithLayerBlock(l: Long, f1: Float, function: Function1<*, Unit?>?) {
        super.placeWithLayerBlock(l, f1, function)
        invalidateMeasurement()
    }

    override fun performDraw(canvas: Canvas, layer: LayerHandle?) {
        val owner = requireOwner(itemHost())
        val children = itemHost().zSortedChildren()
        val size = children.size()
        if (size > 0) {
            val content = children.content()
            var i = 0
            do {
                val child = content[i] as ItemHost
                if (child.isPlaced()) {
                    child.draw(canvas, layer)
                }
            } while (++i < size)
        }
        if (owner.getShowLayoutBounds()) {
            drawBorder(canvas, layoutBoundsPaint)
        }
    }

    override fun hitTest(
        hitTestSource: LayoutWrapper.HitTestSource,
        l: Long,
        hitTestResult: HitTestResult,
        isTouchEvent : Boolean,
        isInLayer: Boolean
    ) {
        var inLayer = isInLayer
        var hitTestChildren = false
        // Children are tested when the pointer is inside the bounds. For touch events only, they
        // are also tested when the pointer lies within the minimum touch target, which shows as a
        // finite distance; in that extended case inLayer is cleared for the children.
        if (hitTestSource.shouldHitTestChildren(itemHost())) {
            if (isPointerInBounds(l)) {
                hitTestChildren = true
            } else if (isTouchEvent) {
                val distance =
                    distanceInMinimumTouchTarget(l, minimumTouchTargetSize())
                if (!distance.isInfinite() && !distance.isNaN()) {
                    inLayer = false
                    hitTestChildren = true
                }
            }
        }
        if (hitTestChildren) {
            // hitDepth is saved and restored so that this sibling scan leaves the result's depth
            // as the caller set it.
            val oldShouldSharePointerInputWithSiblings = hitTestResult.hitDepth
            val children = itemHost().zSortedChildren()
            val size = children.size()
            if (size > 0) {
                val content = children.content()
                // Children are tested from the top of the z-order down.
                var index = size - 1
                do {
                    val child = content[index] as ItemHost
                    if (child.isPlaced()) {
                        hitTestSource.childHitTest(child, l, hitTestResult, isTouchEvent, inLayer)
                        // Stops at the first hit unless that hit asks to share pointer input with
                        // siblings. Shared hits are accepted and the scan moves on to lower
                        // children.
                        if (hitTestResult.hasHit()) {
                            if (!hitTestResult.shouldSharePointerInputWithSibling()) {
                                break
                            }
                            hitTestResult.acceptHits()
                        }
                    }
                } while (--index >= 0)
            }
            hitTestResult.hitDepth = oldShouldSharePointerInputWithSiblings
        }
    }

    /**
     * Skipped during alignment-only placement. Otherwise it runs onPlaced and then tells the
     * host's measure-pass delegate that the host was placed.
     */
    fun invalidateMeasurement() {
        if (isPlacingForAlignment()) return
        onPlaced()
        itemHost().measurePassDelegate().notifyPlaced()
    }

    /**
     * Mirrors the main measure pass but uses each child's lookahead pass delegate and the
     * lookahead measurables. Unlike the main pass, it never calls onMeasured, and a child without
     * a lookahead delegate makes the !! throw.
     */
    inner class LookaheadDelegateImpl : LookaheadDelegate(this@RootLayoutWrapper) {

        override fun measure(l: Long): Placeable {
            setMeasurementConstraints(l)
            val children = itemHost().childrenForMeasure()
            val size = children.size()
            if (size > 0) {
                val content = children.content()
                var i = 0
                do {
                    (content[i] as ItemHost).lookaheadPassDelegate()!!.setMeasuredByParent(ItemHost.UsageByParent.NotUsed)
                } while (++i < size)
            }
            setMeasureResult(itemHost().measurePolicy().measure(this, itemHost().childLookaheadMeasurables(), l))
            return this
        }

        override fun placeChildren() {
            itemHost().lookaheadPassDelegate()!!.onLookaheadPlaced()
        }

        /**
         * Each queried line is also written into cachedAlignmentLines, including Int.MIN_VALUE for
         * absent lines.
         */
        override fun get(alignmentLine: AlignmentLine): Int {
            val linePosition = lookaheadResult().alignmentLines().get(alignmentLine) ?: Int.MIN_VALUE
            cachedAlignmentLines()[alignmentLine] = linePosition
            return linePosition
        }

        override fun minIntrinsicWidth(i: Int): Int = itemHost().minLookaheadIntrinsicWidth(i)

        override fun minIntrinsicHeight(i: Int): Int = itemHost().minLookaheadIntrinsicHeight(i)

        override fun maxIntrinsicHeight(i: Int): Int = itemHost().maxLookaheadIntrinsicHeight(i)

        override fun maxIntrinsicWidth(i: Int): Int = itemHost().maxLookaheadIntrinsicWidth(i)
    }
}
