/*
 * Queues deferred anchor-setting work: each added task, when later run with an ActiveState, gets a
 * Constraints2 from the subclass and applies the margins through the shared AnchorTable lookup.
 */
package unnamed

import androidx.compose.ui.unit.Dp

abstract class AnchoredDragTasks(
    private val tasks: MutableList<(ActiveState) -> Unit>,
    private val anchorIndex: Int
) : AnchorBuilder {
    final override fun addAnchor(
        anchor: ConstraintAnchors.TopGuide,
        startMargin: Dp,
        endMargin: Dp
    ) {
        tasks.add {
            createAnimationSpec(it).run {
                // The row comes from this builder's anchorIndex and the column from the anchor's
                // index; startMargin is passed to setX and endMargin to setY.
                AnchorTable.lookup()[anchorIndex][anchor.index](this, anchor.id)
                    .setX(startMargin)
                    .setY(endMargin)
            }
        }
    }

    abstract fun createAnimationSpec(stateStore: ActiveState): Constraints2
}
