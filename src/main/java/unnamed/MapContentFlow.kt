/*
 * Wraps the downstream collector in MapContentCollector, so each state is cast;
 * non-ContentWithLoading states make collection throw.
 */
package unnamed

/**
 * Casts each upstream state to ContentWithLoading.
 */
class MapContentFlow(
    private val upstream: l97<ScheduleSetupUiState>
) : l97<ScheduleSetupUiState.ContentWithLoading> {
    override suspend fun collect(collector: m97<ScheduleSetupUiState.ContentWithLoading>) {
        upstream.collect(MapContentCollector(collector))
    }
}
