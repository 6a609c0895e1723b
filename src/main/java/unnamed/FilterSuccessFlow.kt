package unnamed

/**
 * Passes on only the ContentWithLoading states of the upstream flow.
 */
class FilterSuccessFlow(
    private val upstream: l97<ScheduleSetupUiState>
) : l97<ScheduleSetupUiState> {
    /**
     * Each collect wraps collector anew, so collections share no state.
     */
    override suspend fun collect(collector: m97<ScheduleSetupUiState>) {
        upstream.collect(FilterSuccessCollector(collector))
    }
}
