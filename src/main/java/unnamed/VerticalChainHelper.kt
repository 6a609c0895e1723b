/*
 * Extends AnchoredDragTasks; its createAnimationSpec asks the given StateStore for a
 * vertical-chain helper keyed by chainId.
 */
package unnamed

import androidx.constraintlayout.core.state.State

internal class VerticalChainHelper(tasks: List<Any>, val chainId: Any, anchorIndex: Int): AnchoredDragTasks(tasks, anchorIndex) {
    override fun createAnimationSpec(state: StateStore): Constraints2 {
        return state.helper(chainId, State.Helper.VERTICAL_CHAIN)
    }
}
