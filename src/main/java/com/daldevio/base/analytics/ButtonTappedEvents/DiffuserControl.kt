/*
 * Defines button-tap analytics events for diffuser controls. The abstract base passes the source
 * screen, button text and property map to DefaultButtonTappedEvent. Each nested class fixes its
 * own property keys. Before storing, it turns enums into plain values (serializedName, bayIndex),
 * so the payload holds strings, numbers and booleans rather than enum constants.
 */
package com.daldevio.base.analytics.ButtonTappedEvents

import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DeviceBayType
import com.daldevio.base.analytics.DiffuserAnalyticsType

/**
 * buttonText defaults to an empty string for every subclass, unlike the labelled defaults of the
 * experiment taps.
 */
abstract class DiffuserControl : DefaultButtonTappedEvent{
    constructor(source: DefaultScreenViewedEvent, buttonText: String = "", customProperties: Map<String, Any> = emptyMap()) : super(source, buttonText, customProperties)

    /**
     * new_state stores the toggle result as a Boolean. The deviceId argument is stored under
     * diffuser_id.
     */
    class LightToggleTapped(source: DefaultScreenViewedEvent, buttonText: String = "", isToggled: Boolean, diffuserType: DiffuserAnalyticsType, deviceId: String) : DiffuserControl(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "new_state" to isToggled,
            "diffuser_type" to diffuserType.serializedName,
            "diffuser_id" to deviceId
        )
    )

    /**
     * The fragranceCode is stored under variant_sku, and the enum is reduced to its
     * serializedName.
     */
    class ScentNotesExpanded(source: DefaultScreenViewedEvent, buttonText: String = "", expansionSource: ScentNotesExpansionSource, diffuserId: String, fragranceCode: String, fragranceName: String) : DiffuserControl(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "variant_sku" to fragranceCode,
            "fragrance_name" to fragranceName,
            "diffuser_id" to diffuserId,
            "scent_notes_expansion_source" to expansionSource.serializedName
        )
    )

    /**
     * A null currentFragranceSku becomes "" because the map holds non-null values. position and
     * totalRecommendations are stored as given, with no range check against each other.
     */
    class RecommendedFragranceTapped(source: DefaultScreenViewedEvent, buttonText: String = "", diffuserId: String, recommendedProductSku: String, currentFragranceSku: String?, position: Int, totalRecommendations: Int) : DiffuserControl(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "diffuser_id" to diffuserId,
            "variant_sku" to (currentFragranceSku ?: ""),
            "recommended_product_sku" to recommendedProductSku,
            "position" to position,
            "total_recommendations" to totalRecommendations
        )
    )
    
    /**
     * bay holds newBay.bayIndex rather than the enum constant.
     */
    class BayChanged(source: DefaultScreenViewedEvent, buttonText: String = "", diffuserId: String, bayChangeSource: BayChangeSource, newBay: DeviceBayType) : DiffuserControl(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "diffuser_id" to diffuserId,
            "bay_change_source" to bayChangeSource.serializedName,
            "bay" to newBay.bayIndex
        )
    )
}
