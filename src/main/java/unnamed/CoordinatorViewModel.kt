/*
 * Screens and sheets send through the post, reload and snackbar functions and collect the matching
 * SharedFlow. Each event kind has its own flow, and reloads come as two Boolean flows, plain and
 * forced. The UI event flow and both reload flows each have a clear function.
 */
package unnamed

import androidx.compose.material3.SnackbarDuration
import com.daldevio.designsystem.components.PuraSnackbarUiState
import com.daldevio.subscriptions.lists.ListActions
import kotlinx.coroutines.flow.SharedFlow

/** The subscriptions tab's event hub shared by its screens and sheets. */
interface CoordinatorViewModel {
    val coordinatorEventsFlow: SharedFlow<CoordinatorAction>
    val listEventsFlow: SharedFlow<ListActions>
    val snackbarsFlow: SharedFlow<PuraSnackbarUiState>
    val uiEventsFlow: SharedFlow<UiEvent>
    val reloadSignalsFlow: SharedFlow<Boolean>
    val forceReloadsFlow: SharedFlow<Boolean>
    fun postListEvent(event: ListActions)
    fun postCoordinatorEvent(event: CoordinatorAction)
    fun requestReload()
    fun forceReload(forceReload: Boolean)
    fun postUiEvent(event: UiEvent)
    fun showSnackbar(message: String, duration: SnackbarDuration)
    fun clearUiEvents()
    fun clearReloadSignals()
    fun clearForceReloads()
}
