package unnamed

class ConstrainSquareLambda(
    private val topMargin: Float,
    private val anchor: ConstrainedLayoutReference,
    private val bottomMargin: Float
) : Function1<ConstrainScope, Unit> {

    /**
     * Top and bottom take separate margins. End and height are not set here, so they keep whatever
     * the scope already had.
     */
    override operator fun invoke(constrainScope: ConstrainScope) {
        // Start horizontal anchor linked to parent's top anchor
        constrainScope.start.linkTo(constrainScope.parent.topAnchor)
        // Top vertical anchor linked to parent's start anchor with topMargin
        constrainScope.top.linkTo(constrainScope.parent.startAnchor, margin = topMargin)
        // Bottom vertical anchor linked to anchor's start anchor with bottomMargin
        constrainScope.bottom.linkTo(anchor.startAnchor, margin = bottomMargin)
        // Width set to suggestedSpread
        constrainScope.width = Dimension.suggestedSpread
    }
}
