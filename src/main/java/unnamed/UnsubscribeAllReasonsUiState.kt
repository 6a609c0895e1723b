package unnamed

import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.UnsubscribeAllReasonsFlowStep

/** One page of the cancellation survey: its reasons by key, the question, page of pages, and the next step once chosen. */
data class UnsubscribeAllReasonsUiState(
    val reasons: Map<String, CancellationReasonDataModel> = emptyMap(),
    val question: String? = null,
    val pages: Pair<Int, Int> = 1 to 2,
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val sheet: UnsubscribeAllReasonsFlowStep? = null,
)
