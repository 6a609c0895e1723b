/*
 * Narrows each upstream state to ContentWithLoading and emits it to the downstream collector.
 */
package unnamed

class MapContentCollector(
    private val downstream: m97<ScheduleSetupUiState.ContentWithLoading>
) : m97<ScheduleSetupUiState> {
    override suspend fun emit(value: ScheduleSetupUiState) {
        // Any other state throws ClassCastException here.
        val content = value as ScheduleSetupUiState.ContentWithLoading
        downstream.emit(content)
    }
}
