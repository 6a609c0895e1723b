/*
 * Shows the add-diffuser floating button only when showAddButton is set and the page index read
 * from pageIndexState is above zero. A tap logs AddDiffuserTapped with the held event, then passes
 * DiffuserSetupTypeSelection to onDone.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.DiffusersScreenEvent

class AddDiffuserButton(
    private val showAddButton: Boolean,
    private val viewModel: MainViewModel,
    private val event: DiffusersScreenEvent,
    private val onDone: (DiffuserScreenState) -> Unit,
    private val pageIndexState: State<Int>,
    private val pendingState: State<Boolean>,
) {
    /**
     * Logging happens before onDone, so the tap is recorded before onDone runs.
     */
    private fun addDiffuserAndDismiss(
        viewModel: MainViewModel,
        event: DiffusersScreenEvent,
        onDone: (DiffuserScreenState) -> Unit,
    ) {
        viewModel.logEvent(AddDiffuserTapped(event))
        onDone(DiffuserScreenState.DiffuserSetupTypeSelection)
    }

    @Composable
    fun compose() {
        // On page 0, or with showAddButton false, nothing is drawn.
        if (showAddButton && getPageIndexValue(pageIndexState) > 0) {
            // The pending value goes to the button and does not block the tap handler here.
            val pending = isPendingState(pendingState)
            AddDiffuserFab(pending = pending) {
                addDiffuserAndDismiss(viewModel, event, onDone)
            }
        }
    }
}
