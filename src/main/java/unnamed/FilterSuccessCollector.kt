/*
 * Emits only ContentWithLoading states downstream and silently drops every other state, giving
 * FilterSuccessFlow its filtering.
 */
package unnamed

class FilterSuccessCollector(
    private val downstream: m97<ScheduleSetupUiState>
) : m97<ScheduleSetupUiState> {
    override suspend fun emit(value: ScheduleSetupUiState) {
        if (value is ScheduleSetupUiState.ContentWithLoading) {
            downstream.emit(value)
        }
    }
}
