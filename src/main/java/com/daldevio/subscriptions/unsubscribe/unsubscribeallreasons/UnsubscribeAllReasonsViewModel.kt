/*
 * Runs a two-page cancellation-reason picker for unsubscribing an order, then decides whether to
 * show retention offers. With no primary reason, it loads the primary reasons and filters them by
 * product type as page one of two. With a primary reason, it loads that reason's secondary reasons
 * as page two of two. Each load runs a use case whose result flow updates one MutableStateFlow of
 * UnsubscribeAllReasonsUiState through its progress, value and failure branches. Picking a reason
 * on page one sets a sheet for the secondary step, while picking one on page two fetches offers
 * and sets an offers sheet or a no-navigation sheet.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.UnsubscribeAllReasonsUiState

/**
 * Koin builds this ViewModel with three injected parameters, and the nullable
 * primaryCancellationReason decides which page this instance serves.
 */
@KoinViewModel
class UnsubscribeAllReasonsViewModel(
    application: Application,
    @InjectedParam val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
    @InjectedParam val productTypes: List<String>,
    @InjectedParam val primaryCancellationReason: CancellationReasonDataModel?): BaseViewModel(application) {
    override val fileName: String = "UnsubscribeAllReasonsViewModel"
    override val domain: Domain = Domain.SUBSCRIPTIONS

    /**
     * Koin's inject() delegate resolves these use cases lazily, on first access inside the load
     * functions.
     */
    private val getPrimaryCancellationReasonsUseCase: GetPrimaryCancellationReasonsUseCase by inject()
    private val getSecondaryCancellationReasonsUseCase: GetSecondaryCancellationReasonsUseCase by inject()
    private val getEligibleOffersUseCase: GetEligibleOffersUseCase by inject()

    /**
     * Single state holder for the screen; every handler changes it through update, which applies
     * copy to the current value.
     */
    private val _uiState = MutableStateFlow(UnsubscribeAllReasonsUiState())
    val uiState = _uiState.asStateFlow()

    // Any product other than car fragrance selects the "vial" reasons, otherwise the "puck" ones
    private val productTypeFilter =
        if (productTypes.any {
                // Example: ["Car Fragrance"] gives "puck", while ["Car Fragrance", "Candle"] gives
                // "vial" because the candle entry matches. An empty list makes any return false,
                // so it also gives "puck".
                !it.contains("car fragrance", ignoreCase = true)
            }) "vial"
        else "puck"

    /**
     * Placed after productTypeFilter because Kotlin runs initialisers in declaration order, so the
     * filter is already set when the primary load reads it.
     */
    init {
        if (primaryCancellationReason == null) {
            loadPrimaryCancellationReasons()
        } else {
            loadSecondaryCancellationReasons(primaryCancellationReason)
        }

    }

    /**
     * Only called from onCancellationReasonSelected once a primary reason exists, so the primary
     * value passed into the sheets is not null on this path.
     */
    private fun getEligibleOffers(secondaryCancellationReason: CancellationReasonDataModel) {
        taskManager.executeSafely("com.daldevio.android.call_type.get_eligible_offers") {
            // collectLatest abandons handling of an earlier result when a newer one is emitted.
            getEligibleOffersUseCase.run(GetEligibleOffersUseCase.GetEligibleOffersRequest(secondaryCancellationReason.key))
                .collectLatest { resultState ->
                    resultState
                        .onProgress {
                            _uiState.update {
                                it.copy(isLoading = true)
                            }
                        }
                        .onValue { response ->
                            // Show the offers if there are any, otherwise the no-offers sheet
                            if (response.eligibleOffers.isNotEmpty()) {
                                _uiState.update {
                                    it.copy(isLoading = false, sheet = UnsubscribeAllReasonsFlowStep.ShowOffers(basicOrderInfo, primaryCancellationReason?.value, secondaryCancellationReason.value, response.eligibleOffers))
                                }
                            } else {
                                _uiState.update {
                                    it.copy(isLoading = false, sheet = UnsubscribeAllReasonsFlowStep.NoNavigation(primaryCancellationReason?.value, secondaryCancellationReason.value))
                                }
                            }
                        }.onFail { error ->
                            Timber.e(this@UnsubscribeAllReasonsViewModel, "Error loading eligible offers", error, "getEligibleOffers")
                            // On failure the current sheet is left unchanged and only the error is
                            // set for the screen to show.
                            _uiState.update { it.copy(isLoading = false, error = error) }
                        }
                }
        }

    }

    private fun loadPrimaryCancellationReasons() {
        taskManager.executeSafely("com.daldevio.android.call_type.get_primary_cancellation_reasons") {
            getPrimaryCancellationReasonsUseCase.run().collectLatest { resultState ->
                resultState
                    .onProgress {
                        _uiState.update { it.copy(isLoading = true) }
                    }
                    .onValue { response ->
                        Timber.i(this@UnsubscribeAllReasonsViewModel, "Primary cancellation reasons loaded", null, "loadPrimaryCancellationReasons")
                        // Keep only the reasons for the current product type.
                        val filtered = response.reasons.filter {
                            it.productType == productTypeFilter
                        }
                        // If keys repeat, associateBy keeps the last reason for each key, so two
                        // reasons keyed "a" collapse into one entry.
                        val filteredMap = filtered.associateBy { it.key }
                        // pages = 1 to 2 marks this as the first of two pages, and any earlier
                        // error is cleared.
                        _uiState.update {
                            it.copy(
                                reasons = filteredMap,
                                pages = 1 to 2,
                                isLoading = false,
                                error = null,
                            )
                        }
                    }
                    .onFail { error ->
                        Timber.e(this@UnsubscribeAllReasonsViewModel, "Error loading primary cancellation reasons", error, "loadPrimaryCancellationReasons")
                        _uiState.update { it.copy(isLoading = false, error = error) }
                    }
            }
        }
    }

    private fun loadSecondaryCancellationReasons(primaryCancellationReason: CancellationReasonDataModel) {
        taskManager.executeSafely("com.daldevio.android.call_type.get_secondary_cancellation_reasons") {
            getSecondaryCancellationReasonsUseCase.run(GetSecondaryCancellationReasonsUseCase.GetSecondaryCancellationReasonsRequest(primaryCancellationReason.key)).collectLatest { resultState ->
                resultState
                    .onProgress {
                        _uiState.update { it.copy(isLoading = true) }
                    }
                    .onValue { response ->
                        Timber.i(this@UnsubscribeAllReasonsViewModel, "Secondary cancellation reasons loaded", null, "loadSecondaryCancellationReasons")
                        // Secondary reasons are not filtered by product type; they are mapped by
                        // key exactly as returned.
                        val reasonsMap = response.reasons.associateBy { it.key }
                        // The question comes from the primary reason rather than from the
                        // response, and pages = 2 to 2 marks the final page.
                        _uiState.update {
                            it.copy(
                                question = primaryCancellationReason.secondaryQuestion,
                                reasons = reasonsMap,
                                pages = 2 to 2,
                                isLoading = false,
                                error = null,
                            )
                        }
                    }
                    .onFail { error ->
                        Timber.e(this@UnsubscribeAllReasonsViewModel, "Error loading secondary cancellation reasons", error, "loadSecondaryCancellationReasons")
                        // The question is set even on failure, so the page heading still matches
                        // the chosen primary reason while the reasons map keeps its previous
                        // value.
                        _uiState.update {
                            it.copy(
                                question = primaryCancellationReason.secondaryQuestion,
                                isLoading = false,
                                error = error,
                            )
                        }
                    }
            }
        }
    }

    fun onCancellationReasonSelected(reason: CancellationReasonDataModel) {

        // Without a primary reason, the selected reason is the primary one
        if (primaryCancellationReason == null) {
            // The sheet carries the order info, product types and chosen reason, which match this
            // ViewModel's own injected parameters, so the next step can receive this reason as its
            // primary.
            _uiState.update { it.copy(sheet = UnsubscribeAllReasonsFlowStep.ShowSecondaryReasons(basicOrderInfo, productTypes, reason)) }
            return
        }
        // With a primary reason present, the selection is a secondary reason and leads to the
        // offer lookup.
        getEligibleOffers(reason)

    }

    /**
     * Clears loading, sheet and error but keeps reasons, question and pages, so the list stays
     * intact after a sheet or error has been handled.
     */
    fun resetUiState() {
        _uiState.update {
            it.copy(isLoading = false, sheet = null, error = null)
        }
    }
}
