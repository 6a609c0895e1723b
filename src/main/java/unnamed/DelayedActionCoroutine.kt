/*
 * Runs action, waits via DelayHelper, then navigates to FRAGRANCE_RUNTIME.
 */
package unnamed

suspend fun DelayedActionCoroutine(
    action: () -> Unit,
    onNavigate: (ControlDestination) -> Unit
) {
    action()
    DelayHelper.delay(250)
    onNavigate(ControlDestination.FRAGRANCE_RUNTIME)
}
