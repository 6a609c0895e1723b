/*
 * Transition effect that hands its action list to the dispatcher and returns null.
 */
package unnamed

data class ExperienceActionEffect(
    val actions: List<Action>
): TransitionEffect {

    override suspend fun execute(dispatcher: ActionDispatcher): Any? {
        dispatcher.sendActions(actions)
        return null
    }
}
