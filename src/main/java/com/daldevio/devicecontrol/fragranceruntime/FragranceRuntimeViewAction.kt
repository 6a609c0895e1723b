/*
 * Defines the closed set of requests a fragrance runtime screen can send, each carrying only the
 * inputs that request needs: runtime data, fragrance codes, diffuser types, a ShopifyContext or an
 * analytics screen event.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeData

/**
 * Being sealed, an exhaustive when can match these actions without an else branch, and adding a
 * subtype stops such a when compiling until it handles the new case.
 */
sealed interface FragranceRuntimeViewAction {
    data class GetInitialData(
        val fragranceRuntimeData: FragranceRuntimeData,
        val isFragranceLow: Boolean
    ) : FragranceRuntimeViewAction
    /**
     * With no payload, each of these is a single shared instance whose toString is its name.
     */
    data object GetCustomerValues : FragranceRuntimeViewAction
    data object ResetState : FragranceRuntimeViewAction
    data class GetProductData(val fragranceCode: String, val shopifyContext: ShopifyContext) :
        FragranceRuntimeViewAction

    data class GetUpcomingOrders(val fragranceCode: String, val diffuserType: DiffuserType) :
        FragranceRuntimeViewAction

    data class GetFragranceRecommendations(val diffuserType: DiffuserType) :
        FragranceRuntimeViewAction
    data class GetFragranceRecommendationsFor(val fragranceCode: String, val diffuserType : DiffuserType) :
        FragranceRuntimeViewAction

    data class LogNeedItSoonerTapped(
        val analyticsScreen: DefaultScreenViewedEvent,
    ) : FragranceRuntimeViewAction

    data class LogAddFragranceToOrderEvent(
        val analyticsScreen: DefaultScreenViewedEvent,
        val fragranceRuntimeData: FragranceRuntimeData,
    ) : FragranceRuntimeViewAction

    /**
     * Holds the same two fields as LogAddFragranceToOrderEvent but in the opposite order, so
     * positional construction and destructuring differ between the two.
     */
    data class LogBuyAgainEvent(
        val fragranceRuntimeData: FragranceRuntimeData,
        val analyticsScreen: DefaultScreenViewedEvent,
    ) : FragranceRuntimeViewAction
}
