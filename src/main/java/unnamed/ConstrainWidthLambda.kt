package unnamed

class ConstrainWidthLambda(
    private val margin: Float
) : Function1<SlotHolder, Unit> {

    /**
     * One margin is used for both links, so a margin of zero links them edge to edge.
     */
    override operator fun invoke(slotHolder: SlotHolder) {
        // Link previous slot to parent's startAnchor with margin
        slotHolder.previousSlot.linkTo(slotHolder.parent.startAnchor, margin)
        // Link start slot to parent's rightAnchor with margin
        slotHolder.startSlot.linkTo(slotHolder.parent.rightAnchor, margin)
    }
}
