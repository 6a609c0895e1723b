/*
 * Runs the stored description on a fresh DefaultStateConfig, then applies that config to the given
 * store.
 */
package unnamed

class DescribedStateUpdate(
    private val description: ConstraintAnchors.() -> Unit,
    override val owner: StateGroup? = null,
) : StateModifier {

    override fun update(state: StateStore) {
        val matches = DefaultStateConfig()
        description.invoke(matches)
        matches.applyTo(state)
    }

}
