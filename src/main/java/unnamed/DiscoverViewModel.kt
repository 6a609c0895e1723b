/*
 * Drives the discover screen by turning the order service's result stream into a single UI state.
 * Loading starts as soon as the view model is created. It sets `Loading` and collects the stream,
 * then maps each value or failure to `Content`, `Empty` or an error state. The overlay visibility
 * and the parsed settings deep link are kept in separate state flows. Callers push changes to
 * those two flows.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class DiscoverViewModel(
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain = Domain.DISCOVER
    override val fileName = "DiscoverViewModel"

    // The user scope is resolved once at construction; the use case itself on first access
    private val repository: OrderService by UserManager.getUserScope().inject()

    /**
     * Starts as `Loading`, so observers see the loading state before the first emission arrives.
     */
    private val mutableUiState: MutableStateFlow<DiscoverUiState> = MutableStateFlow(DiscoverUiState.Loading)
    val uiState: StateFlow<DiscoverUiState> = mutableUiState

    private val mutableOverlayVisible: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val overlayVisible: StateFlow<Boolean> = mutableOverlayVisible

    /**
     * Stays null until `handleSettingsDeepLink` parses a URI from a non-null action.
     */
    private val mutableSettingsUri: MutableStateFlow<DeepLink?> = MutableStateFlow(null)
    val settingsUri: StateFlow<DeepLink?> = mutableSettingsUri.asStateFlow()

    init {
        loadData()
    }

    /**
     * I/O failures become `NetworkError` and are not logged. Any other throwable is logged and
     * becomes `GenericError`.
     */
    private fun handleError(throwable: Throwable) {
        val state =
            if (throwable is IOException) {
                DiscoverUiState.NetworkError
            } else {
                Logger.e(this, "Failure getting discover data", throwable)
                DiscoverUiState.GenericError
            }

        mutableUiState.value = state
    }

    /**
     * An empty section list yields `Empty` even when modals are present, so those modals are not
     * shown.
     */
    private fun updateContent(sections: List<OSection>, modals: List<OModal>) {
        if (sections.isEmpty()) {
            mutableUiState.value = DiscoverUiState.Empty

            return
        }

        mutableUiState.value = DiscoverUiState.Content(sections = sections, modals = modals)
    }

    fun handleSettingsDeepLink(openSettingsDLAction: NavigationRequest.OpenSettings?) {
        // A null action does nothing. Otherwise the parse runs inside `taskManager`, and its
        // result replaces the current settings URI.
        openSettingsDLAction?.consume { uri ->
            taskManager.launch {
                mutableSettingsUri.update { DeepLink.PARSER.parse(uri) }
            }
        }
    }

    private fun loadData() {
        viewModelScope.launch {
            mutableUiState.value = DiscoverUiState.Loading

            // `InProgress` leaves the state as it is, so `Loading` stays visible until the first
            // value or failure. Every later emission overwrites the state again. For example, a
            // `Fail` arriving after a `Value` replaces the shown content with an error state.
            repository.run().collectLatest {
                when (it) {
                    is InProgress -> Unit
                    is Value ->
                        updateContent(it.responseValues.result().sections(), it.responseValues.result().modals())
                    is Fail ->
                        handleError(it.throwable)
                }
            }
        }
    }

    fun setOverlayVisible(visible: Boolean) {
        mutableOverlayVisible.value = visible
    }
}
