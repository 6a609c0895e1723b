/*
 * Loads product lists through the injected use case and folds its progress, value and failure
 * events into one state flow that the screen observes. Creating the ViewModel starts a forced
 * load. Each call to loadLists runs inside taskManager.executeSafely, and every state change goes
 * through update on the private flow. resetUiState clears only the loading flag and the error.
 */
package com.daldevio.subscriptions.lists

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.ProductListsUiState

/**
 * ViewModel für den Product Lists Overview Screen.
 * 
 * Verwaltet:
 * - Laden der Produktlisten
 * - UI State für Loading/Error
 * - Force Reload Logik
 */
@KoinViewModel
class ProductListsOverviewViewModel(
    application: Application
) : BaseViewModel(application) {

    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName: String = "ProductListsOverviewViewModel"

    /**
     * Resolved lazily through Koin. Its first access happens during init, when the forced load
     * starts.
     */
    private val getProductListsUseCase: GetProductListsOverviewUseCase by inject()

    // === UI State Properties ===
    private val _uiState = MutableStateFlow(ProductListsUiState())
    /**
     * Read-only view for the UI. Only the private flow above is written.
     */
    val uiState: StateFlow<ProductListsUiState> = _uiState.asStateFlow()

    /**
     * The forced load uses showLoading's default of true. The loading flag is therefore set as
     * soon as the use case reports progress.
     */
    init {
        // Laden beim Start
        loadLists(forceReload = true)
    }

    /**
     * Lädt die Produktlisten und aktualisiert den UI State anhand der Events des Use Cases.
     * 
     * @param showLoading Ob Loading-Indikator angezeigt werden soll
     * @param forceReload Ob ein erneutes Laden erzwungen werden soll
     */
    fun loadLists(showLoading: Boolean = true, forceReload: Boolean = false) {
        taskManager.executeSafely("com.daldevio.android.call_type.get_product_lists") {
            // collectLatest cancels the handler for an event that is still running when a newer
            // event arrives.
            getProductListsUseCase.run(
                GetProductListsOverviewUseCase.ProductListsRequest(null, forceReload)
            ).collectLatest { event ->
                event
                    .onProgress {
                        // With showLoading false, progress leaves isLoading unchanged. This allows
                        // a refresh that does not show the loading indicator.
                        if (showLoading) {
                            _uiState.update { it.copy(isLoading = true) }
                        }
                    }
                    .onValue { response ->
                        Timber.i(this, "Product lists successfully loaded", null, "loadLists", mapOf("force_reload" to forceReload))
                        
                        // Success replaces the lists, marks them as loaded, and clears both
                        // loading and any earlier error.
                        _uiState.update { currentState ->
                            currentState.copy(
                                isLoaded = true,
                                lists = response.lists,
                                isLoading = false,
                                error = null
                            )
                        }
                    }.onFail { error ->
                        Timber.e(this, "Error loading product lists", error, "loadLists", mapOf("force_reload" to forceReload))
                        
                        // Failure keeps the existing lists and isLoaded as they are. Previously
                        // loaded data can stay visible next to the error.
                        _uiState.update { currentState ->
                            currentState.copy(
                                isLoading = false,
                                error = error
                            )
                        }
                    }
            }
        }
    }

    /**
     * Setzt Ladezustand und Fehlerzustand zurück.
     */
    fun resetUiState() {
        // The lists and isLoaded are left unchanged.
        _uiState.update { currentState ->
            currentState.copy(
                isLoading = false,
                error = null
            )
        }
    }

}
