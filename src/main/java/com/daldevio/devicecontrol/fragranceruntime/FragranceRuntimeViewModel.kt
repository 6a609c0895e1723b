/*
 * Drives the fragrance runtime screen. The UI sends FragranceRuntimeViewAction values to
 * dispatcherViewAction, which routes each one to a loader or an analytics logger. GetInitialData
 * comes first: it puts a Content state, holding the runtime data and empty results, into _uiState.
 * When the low-fragrance explore options apply, it also starts the upcoming-order, recommendation,
 * customer-value and order-history loads. Each load launches a use case through taskManager and
 * passes its events to a handler, while the UI observes the read-only uiState; ResetState returns
 * the screen to Idle.
 */
package com.daldevio.devicecontrol.fragranceruntime

import android.app.Application
import com.daldevio.base.analytics.AddToUpcomingOrderTapped
import com.daldevio.base.analytics.BuyAgainTapped
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.NeedItSoonerTapped
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.usecase.GetCustomerValuesUseCase
import com.daldevio.datasources.usecase.GetFragranceRecommendationsUseCase
import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import com.daldevio.datasources.usecase.GetShopifyProductDataBySkuUseCase
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeData
import com.daldevio.subscriptions.upcomingorders.GetUpcomingOrdersUseCase
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import com.daldevio.base.R

@KoinViewModel
class FragranceRuntimeViewModel(
    application: Application,
) : BaseViewModel(application) {
    /**
     * Internal, so code elsewhere in the same module can reach it as well as this class; it starts
     * as Idle until GetInitialData replaces it.
     */
    internal val _uiState = MutableStateFlow<FragranceRuntimeUIState>(FragranceRuntimeUIState.Idle)

    val uiState: StateFlow<FragranceRuntimeUIState> = _uiState.asStateFlow()

    private val getFragranceRecommendationsUseCase: GetFragranceRecommendationsUseCase by inject()

    private val getShopifyOrderHistoryUseCase: GetShopifyOrderHistoryUseCase by inject()

    private val getUpcomingOrdersUseCase: GetUpcomingOrdersUseCase by inject()

    private val getShopifyProductData: GetShopifyProductDataBySkuUseCase by inject()

    private val getCustomerValuesUseCase: GetCustomerValuesUseCase by inject()

    private fun getInitialData(
        fragranceRuntimeData: FragranceRuntimeData,
        isFragranceLow: Boolean,
    ) {
        // The Content state must exist before the dispatches below, because the recommendation
        // load reads its fragrance code from it and the condition reads productNotFound from it.
        _uiState.update {
            FragranceRuntimeUIState.Content(
                fragranceRuntimeData = fragranceRuntimeData,
                recommendedFragrances = emptyList(),
                upcomingOrder = null,
                order = null,
                productData = null,
            )
        }

        // Nothing beyond the fresh Content state is loaded unless this holds. productNotFound is
        // read from the state written just above, so it is the value that new Content holds, not
        // one left over from earlier.
        if (fragranceRuntimeData.shouldShowLowFragranceExploreOptions(
                isFragranceLow,
                (uiState.value as? FragranceRuntimeUIState.Content)?.productNotFound == true,
            )
        ) {
            dispatcherViewAction(
                viewAction =
                    FragranceRuntimeViewAction.GetUpcomingOrders(
                        fragranceCode = fragranceRuntimeData.fragranceCode,
                        diffuserType = fragranceRuntimeData.diffuserType,
                    ),
            )

            // This uses the overload that reads the fragrance code from the Content state set
            // above, so only the diffuser type is passed.
            dispatcherViewAction(
                viewAction =
                    FragranceRuntimeViewAction.GetFragranceRecommendations(
                        diffuserType = fragranceRuntimeData.diffuserType,
                    ),
            )

            dispatcherViewAction(
                viewAction =
                    FragranceRuntimeViewAction.GetCustomerValues,
            )

            // Order history is requested with a page size of ten and handled along with the
            // runtime data. With collectLatest, a new event cancels the handler still running for
            // the previous one.
            taskManager.launch {
                getShopifyOrderHistoryUseCase
                    .run(
                        GetShopifyOrderHistoryUseCase.OrderHistoryRequest(pageSize = 10),
                    ).collectLatest { handleInitialDataEvent(it, fragranceRuntimeData) }
            }
        }
    }

    /**
     * Public overload for callers that already know the fragrance code, reached through
     * GetFragranceRecommendationsFor. The diffuser type goes only to the event handler, not into
     * the request.
     */
    fun getFragranceRecommendations(
        fragranceCode: String,
        diffuserType: DiffuserType,
    ) {
        taskManager.launch {
            getFragranceRecommendationsUseCase
                .run(GetFragranceRecommendationsUseCase.FragranceRequest(fragranceCode))
                .collectLatest { handleRecommendationsEvent(it, diffuserType) }
        }
    }

    /**
     * Takes the fragrance code from the current Content state and falls back to an empty code when
     * the screen is not showing content, so it is meant to run after GetInitialData.
     */
    private fun getFragranceRecommendations(diffuserType: DiffuserType) {
        getFragranceRecommendations(
            fragranceCode =
                (uiState.value as? FragranceRuntimeUIState.Content)?.fragranceRuntimeData?.fragranceCode
                    ?: "",
            diffuserType = diffuserType,
        )
    }

    private fun getUpcomingOrders(
        fragranceCode: String,
        diffuserType: DiffuserType,
    ) {
        taskManager.launch {
            // Requested with a zero delay. The handler is built fresh for each call and receives
            // this call's fragrance code and diffuser type along with the view model.
            getUpcomingOrdersUseCase
                .run(
                    GetUpcomingOrdersUseCase.DelayRequestValues(
                        delay = Duration.ZERO,
                    ),
                ).collectLatest(UpcomingOrdersEventHandler(this@FragranceRuntimeViewModel, fragranceCode, diffuserType))
        }
    }

    private fun getShopifyProductData(
        fragranceCode: String,
        shopifyContext: ShopifyContext,
    ) {
        taskManager.launch {
            // The fragrance code is sent as the product SKU within the given Shopify context, and
            // the handler receives this view model.
            getShopifyProductData
                .run(
                    GetShopifyProductDataBySkuUseCase.SkuRequestValues(
                        sku = fragranceCode,
                        shopifyContext = shopifyContext,
                    ),
                ).collectLatest(ProductDataEventHandler(this@FragranceRuntimeViewModel))
        }
    }

    private fun getCustomerValues() {
        taskManager.launch {
            getCustomerValuesUseCase
                .run()
                .collectLatest { handleCustomerValuesEvent(it) }
        }
    }

    private fun resetState() {
        // Drops all loaded content; while the screen is Idle, any change made through
        // updateContentState is ignored.
        _uiState.update { FragranceRuntimeUIState.Idle }
    }

    // Applies the update only while the content state is shown; any other state is kept as is.
    private fun updateContentState(updateAction: (FragranceRuntimeUIState.Content) -> FragranceRuntimeUIState.Content) {
        // MutableStateFlow.update retries when the value changes concurrently, so updateAction may
        // run more than once and should have no side effects.
        _uiState.update {
            if (it is FragranceRuntimeUIState.Content) {
                updateAction(it)
            } else {
                it
            }
        }
    }

    private fun logBuyAgainEvent(
        analyticsScreen: DefaultScreenViewedEvent,
        fragranceRuntimeData: FragranceRuntimeData,
    ) {
        // The button text is the buy-again string resource formatted with the fragrance name;
        // daysSinceRefill is sent as the string form of the refill timestamp.
        logEvent(
            BuyAgainTapped(
                source = analyticsScreen,
                fullButtonText = resourceProvider.getString(R.string.buy_fragrance_again, fragranceRuntimeData.fragranceName),
                runtime = fragranceRuntimeData.getRuntimeAnalyticsString(getApplication<Application>()),
                daysSinceRefill = fragranceRuntimeData.daysSinceRefillTimestamp.toString(),
                productName = fragranceRuntimeData.fragranceName,
                productSku = fragranceRuntimeData.fragranceCode,
                bay = fragranceRuntimeData.bay.toAnalyticsEvent(),
            ),
        )
    }

    private fun logAddFragranceToOrderEvent(
        analyticsScreen: DefaultScreenViewedEvent,
        fragranceRuntimeData: FragranceRuntimeData,
    ) {
        // Carries the same runtime, refill, product and bay fields as the buy-again event; only
        // the event type and the button text resource differ.
        logEvent(
            AddToUpcomingOrderTapped(
                source = analyticsScreen,
                fullButtonText =
                    resourceProvider.getString(
                        R.string.add_fragrance_to_upcoming_order,
                        fragranceRuntimeData.fragranceName,
                    ),
                runtime = fragranceRuntimeData.getRuntimeAnalyticsString(getApplication<Application>()),
                daysSinceRefill = fragranceRuntimeData.daysSinceRefillTimestamp.toString(),
                productName = fragranceRuntimeData.fragranceName,
                productSku = fragranceRuntimeData.fragranceCode,
                bay = fragranceRuntimeData.bay.toAnalyticsEvent(),
            ),
        )
    }

    private fun logNeedItSoonerTapped(analyticsScreen: DefaultScreenViewedEvent) {
        // Only the source screen is recorded for this tap.
        logEvent(
            NeedItSoonerTapped(
                source = analyticsScreen,
            ),
        )
    }

    /**
     * Single public entry point, used by the UI and by getInitialData for its follow-up loads;
     * each action maps to exactly one private or overloaded method.
     */
    fun dispatcherViewAction(viewAction: FragranceRuntimeViewAction) {
        when (viewAction) {
            is FragranceRuntimeViewAction.GetFragranceRecommendations ->
                getFragranceRecommendations(viewAction.diffuserType)
            is FragranceRuntimeViewAction.GetFragranceRecommendationsFor ->
                getFragranceRecommendations(
                    fragranceCode = viewAction.fragranceCode,
                    diffuserType = viewAction.diffuserType,
                )
            is FragranceRuntimeViewAction.GetInitialData ->
                getInitialData(
                    fragranceRuntimeData = viewAction.fragranceRuntimeData,
                    isFragranceLow = viewAction.isFragranceLow,
                )
            // ResetState and GetCustomerValues carry no data, so they are matched as single
            // objects rather than by type, unlike the other actions.
            FragranceRuntimeViewAction.ResetState ->
                resetState()
            is FragranceRuntimeViewAction.GetUpcomingOrders ->
                getUpcomingOrders(viewAction.fragranceCode, viewAction.diffuserType)
            is FragranceRuntimeViewAction.GetProductData ->
                getShopifyProductData(viewAction.fragranceCode, viewAction.shopifyContext)
            is FragranceRuntimeViewAction.LogBuyAgainEvent ->
                logBuyAgainEvent(viewAction.analyticsScreen, viewAction.fragranceRuntimeData)
            is FragranceRuntimeViewAction.LogAddFragranceToOrderEvent ->
                logAddFragranceToOrderEvent(viewAction.analyticsScreen, viewAction.fragranceRuntimeData)
            is FragranceRuntimeViewAction.LogNeedItSoonerTapped ->
                this.logNeedItSoonerTapped(viewAction.analyticsScreen)

            FragranceRuntimeViewAction.GetCustomerValues -> getCustomerValues()
        }
    }
}
