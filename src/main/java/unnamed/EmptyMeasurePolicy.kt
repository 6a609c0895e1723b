package unnamed

/** An empty [MeasurePolicy] that does no measurement */
object EmptyMeasurePolicy : MeasurePolicy {
    /**
     * A single shared no-op block, so every measure pass reuses the same lambda instance.
     */
    val configureBlock: PlacementScope.() -> Unit = {}

    /**
     * Empty measure block. The measure block lays out the layout to the maximum width and
     * height, and returns an empty lambda block for the placement code.
     */
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult = layout(constraints.maxWidth, constraints.maxHeight, placementBlock = configureBlock)
}
