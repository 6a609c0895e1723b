/*
 * Holds one diffuser's identity, connectivity, setup, fragrance-level and room-profile state as a
 * flat serializable record, with each of the two bays' details in its own prefixed fields.
 */
package com.daldevio.devicesetup.entity

import kotlinx.serialization.Serializable

/**
 * Bay fields default to null, so an empty bay can be omitted when constructing; with Json's
 * default settings, defaulted values are also left out of the output.
 */
@Serializable
data class HomeDiffuserBrazeEventData(
    val diffuserId: String,
    val modelCode: String,
    val diffuserName: String?,
    val isOnline: Boolean,
    val isSetupFinished: Boolean,
    val status: String?,
    val activeControllerType: String?,
    val activeBay: String?,
    val isDeviceActive: Boolean?,
    val firmwareVersion: String?,
    val operatingEnvironment: String?,
    val hasLowFragranceBays: Boolean,
    val hasOutFragranceBays: Boolean,
    val roomProfileConfigured: Boolean,
    val bay1FragranceCode: String? = null,
    val bay1VialId: String? = null,
    val bay1WearingTime: Long? = null,
    val bay1IsSmartVial: Boolean? = null,
    val bay1IsFragranceLow: Boolean? = null,
    val bay2FragranceCode: String? = null,
    val bay2VialId: String? = null,
    val bay2WearingTime: Long? = null,
    val bay2IsSmartVial: Boolean? = null,
    val bay2IsFragranceLow: Boolean? = null,
)
