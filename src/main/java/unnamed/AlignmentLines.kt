package unnamed

/**
 * Tracks which consumers depend on the alignment lines of [owner] and collects the alignment
 * lines of its placed children and of its own coordinators into one map.
 */
internal sealed class AlignmentLines(
    /**
     * The [LayoutNode] whose alignment lines are tracked.
     */
    val owner: LayoutNode
) {
    /**
     * `true` if alignment lines are dirty and need recalculation.
     */
    var dirty = true

    /**
     * `true` if the parent has to be remeasured when the alignment lines change.
     */
    var usedByParentMeasure = false

    /**
     * Like [usedByParentLayout], makes the parent lay out again when the alignment lines change.
     */
    var usedByParentPlacement = false

    /**
     * `true` if the parent has to lay out again when the alignment lines change.
     */
    var usedByParentLayout = false

    /**
     * `true` if the [owner] has to be remeasured when the alignment lines change.
     */
    var usedByModifierMeasure = false

    /**
     * `true` if the [owner] has to lay out again when the alignment lines change.
     */
    var usedByModifierLayout = false

    /**
     * The [LayoutNode] up the tree whose alignment lines currently depend on these ones,
     * or `null` if there is none.
     */
    private var previousUpstreamAlignmentLines: LayoutNode? = null

    /**
     * The alignment lines of the [owner] as calculated by [recalculate].
     */
    private val alignmentLines: MutableMap<AlignmentLine, Int> = HashMap()

    /**
     * Moves [initialPosition] of [alignmentLine] from [initialCoordinator] up to the owner's
     * inner coordinator and merges the result into [alignmentLines].
     */
    private fun addAlignmentLine(
        alignmentLine: AlignmentLine,
        initialPosition: Int,
        initialCoordinator: LayoutCoordinator
    ) {
        var coordinator = initialCoordinator
        // Both coordinates get the same value because the axis is chosen only at the end. For
        // example, a line at 12 starts as (12f, 12f).
        var position = PackedOffsets.of(initialPosition.toFloat(), initialPosition.toFloat())
        while (true) {
            position = positionInParent(coordinator, position)
            // The walk needs initialCoordinator to lie below the owner's inner coordinator;
            // hitting a null parent before that throws.
            coordinator = coordinator.parentCoordinator!!
            // The loop stops on reaching the inner coordinator, so that coordinator's own lines
            // are never consulted here; recalculate adds them last.
            if (coordinator == owner.innerCoordinator) break
            // A coordinator that defines the line itself replaces the position carried so far
            if (alignmentLinesOf(coordinator).containsKey(alignmentLine)) {
                val linePosition = positionOf(coordinator, alignmentLine).toFloat()
                position = PackedOffsets.of(linePosition, linePosition)
            }
        }
        // A HorizontalLine reads the y component and any other line reads x. Math.round turns
        // 10.5f into 11.
        val positionInContainer = Math.round(
            if (alignmentLine is HorizontalLine) PackedOffset.y(position) else PackedOffset.x(position)
        )
        // Several children can report the same line. The first value is stored as is, and later
        // ones are combined with it through AlignmentLineMerge.
        alignmentLines[alignmentLine] = if (alignmentLines.containsKey(alignmentLine)) {
            AlignmentLineMerge.merge(alignmentLine, alignmentLines.getValue(alignmentLine), positionInContainer)
        } else {
            positionInContainer
        }
    }

    fun currentAlignmentLines(): Map<AlignmentLine, Int> = alignmentLines

    /**
     * `true` if the parent or the [owner] itself depends on the alignment lines.
     */
    val required: Boolean
        get() = usedByParentMeasure || usedByParentLayout || usedByModifierMeasure || usedByModifierLayout

    /**
     * `true` if some [LayoutNode] up the tree depends on these alignment lines.
     */
    val queried: Boolean
        get() {
            // Reading this property can update previousUpstreamAlignmentLines as a side effect.
            recalculateQueryOwner()
            return previousUpstreamAlignmentLines != null
        }

    fun onAlignmentsChanged() {
        dirty = true
        // On the root, dirty is set but nothing is requested or propagated.
        val parent = owner.parent ?: return
        // Because of the else-if, at most one request goes to the parent, and remeasure takes
        // precedence over layout.
        if (usedByParentMeasure) {
            parent.requestRemeasure()
        } else if (usedByParentLayout || usedByParentPlacement) {
            parent.requestLayout()
        }
        if (usedByModifierMeasure) {
            owner.requestRemeasure()
        }
        if (usedByModifierLayout) {
            owner.requestLayout()
        }
        // Recurses up to the root, marking every ancestor dirty even where none of its flags is
        // set.
        parent.alignmentLines.onAlignmentsChanged()
    }

    fun recalculate() {
        // Cleared first so lines from children that are no longer placed do not remain.
        alignmentLines.clear()
        owner.forEachChild { child ->
            if (!child.isPlaced) return@forEachChild
            if (child.alignmentLines.dirty) {
                child.layoutChildren()
            }
            for ((line, position) in child.alignmentLines.alignmentLines) {
                addAlignmentLine(line, position, child.innerCoordinator)
            }
            // Lines defined by the coordinators between the child and the owner
            var coordinator = child.innerCoordinator.parentCoordinator!!
            while (coordinator != owner.innerCoordinator) {
                for (line in alignmentLinesOf(coordinator).keys) {
                    addAlignmentLine(line, positionOf(coordinator, line), coordinator)
                }
                coordinator = coordinator.parentCoordinator!!
            }
        }
        // putAll overwrites without merging, so a line defined by the owner's inner coordinator
        // replaces any value gathered from the children.
        alignmentLines.putAll(alignmentLinesOf(owner.innerCoordinator))
        dirty = false
    }

    /**
     * Picks the owner if it requires its own lines. Otherwise it picks the parent's query owner if
     * that still requires them. Otherwise, when the current query owner stopped requiring them, it
     * asks that owner's parent.
     */
    fun recalculateQueryOwner() {
        previousUpstreamAlignmentLines = if (required) {
            owner
        } else {
            val parent = owner.parent ?: return
            val parentQueryOwner = parent.alignmentLines.previousUpstreamAlignmentLines
            if (parentQueryOwner != null && parentQueryOwner.alignmentLines.required) {
                parentQueryOwner
            } else {
                val queryOwner = previousUpstreamAlignmentLines
                // These returns leave the stored value unchanged: no parent, no current query
                // owner, or one that still requires the lines.
                if (queryOwner == null || queryOwner.alignmentLines.required) return
                queryOwner.parent?.alignmentLines?.recalculateQueryOwner()
                queryOwner.parent?.alignmentLines?.previousUpstreamAlignmentLines
            }
        }
    }

    fun reset() {
        dirty = true
        usedByParentMeasure = false
        usedByParentLayout = false
        usedByParentPlacement = false
        usedByModifierMeasure = false
        usedByModifierLayout = false
        previousUpstreamAlignmentLines = null
    }

    abstract fun positionInParent(coordinator: LayoutCoordinator, position: Long): Long

    abstract fun alignmentLinesOf(coordinator: LayoutCoordinator): Map<AlignmentLine, Int>

    abstract fun positionOf(coordinator: LayoutCoordinator, alignmentLine: AlignmentLine): Int
}
