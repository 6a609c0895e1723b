package unnamed

/**
 * Overview screen flags: isReady once the first load is through, hasOvernight when a schedule of
 * the diffuser runs over midnight, isDismissed once the over-midnight warning was closed.
 */
data class OverviewState(
    val isReady: Boolean = false,
    val hasOvernight: Boolean = false,
    val isDismissed: Boolean = false,
)
