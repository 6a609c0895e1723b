package unnamed

class ConstrainBetweenLambda(
    private val startAnchor: ConstrainedLayoutReference,
    private val endAnchor: ConstrainedLayoutReference,
    private val margin: Float
) : Function1<ConstrainScope, Unit> {

    /**
     * Only bottom takes the margin, and start and end use none. Top, width and height are not set,
     * so they keep their earlier values.
     */
    override operator fun invoke(constrainScope: ConstrainScope) {
        // Start of the element is linked to the topAnchor of the startAnchor
        constrainScope.start.linkTo(startAnchor.topAnchor)

        // End of the element is linked to the baselineAnchor of the endAnchor
        constrainScope.end.linkTo(endAnchor.baselineAnchor)

        // Bottom of the element is linked to the rightAnchor of the parent with the specified margin
        constrainScope.bottom.linkTo(constrainScope.parent.rightAnchor, margin)
    }
}
