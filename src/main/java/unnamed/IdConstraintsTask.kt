/*
 * Returns the StateStore's constraints for the stored id as the animation spec.
 */
package unnamed

internal class IdConstraintsTask(
    val id: Any,
    anchorIndex: Int,
    tasks: List<GraphTask>,
) : AnchoredDragTasks(tasks, anchorIndex) {

    override fun createAnimationSpec(state: StateStore): Constraints =
        state.constraints(id)
}
