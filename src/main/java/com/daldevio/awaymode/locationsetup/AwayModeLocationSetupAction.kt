/*
 * Bundles the location-setup action to run with an away-mode flag and an optional current
 * location, in a value that is both Parcelable and kotlinx-serializable.
 */
package com.daldevio.awaymode.locationsetup

import android.os.Parcelable
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Only actionType must be given; when omitted, activateAwayMode is true and currentLocation is
 * null.
 */
@Parcelize
@Serializable
data class AwayModeLocationSetupAction(
    val actionType: AwayModeLocationSetupActionType,
    val activateAwayMode: Boolean = true,
    val currentLocation: DiffuserLocation? = null,
) : Parcelable
