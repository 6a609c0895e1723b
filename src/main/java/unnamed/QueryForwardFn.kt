/*
 * Wraps each search query string in SearchQueryChanged and passes it to onEvent.
 */
package unnamed

class QueryForwardFn(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : (String) -> Unit {
    override fun invoke(p1: String) = onEvent(
        SearchQueryChanged(p1),
    )
}
