package unnamed

class ConstrainAspectRatioLambda(
    private val topMargin: Float,
    private val anchor: ConstrainedLayoutReference,
    private val bottomMargin: Float
) : Function1<ConstrainScope, Unit> {

    /**
     * topMargin is used for both top and bottom, and bottomMargin for start. With a 1:1 ratio the
     * height follows the resolved width, so a width of 120 gives a height of 120.
     */
    override operator fun invoke(constrainScope: ConstrainScope) {
        // Top of the element is linked to the parent's start anchor with topMargin
        constrainScope.top.linkTo(constrainScope.parent.startAnchor, topMargin)
        // Bottom of the element is linked to the parent's right anchor with topMargin
        constrainScope.bottom.linkTo(constrainScope.parent.rightAnchor, topMargin)
        // Start of the element is linked to the anchor's baseline anchor with bottomMargin
        constrainScope.start.linkTo(anchor.baselineAnchor, bottomMargin)
        // End of the element is linked to the parent's baseline anchor
        constrainScope.end.linkTo(constrainScope.parent.baselineAnchor)
        // Width is set to take the suggested dimension
        constrainScope.width = Dimension.suggestedSpread
        // Height is set based on an aspect ratio of 1:1
        constrainScope.height = Dimension.ratio("1:1")
    }
}
