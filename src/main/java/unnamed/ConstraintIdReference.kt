/*
 * Resolves the anchor's reference by looking up the stored id in the given ConstraintState.
 */
package unnamed

internal class ConstraintIdReference(
    val id: Any,
    index: Int,
    tasks: MutableList<(ConstraintState) -> Unit>
) : BaseAnchorable(tasks, index) {

    override fun getConstraintReference(state: ConstraintState): ConstraintReference {
        return state.constraints(id)
    }
}
