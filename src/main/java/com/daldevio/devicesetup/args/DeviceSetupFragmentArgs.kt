/*
 * Parcelable device setup parameters; only deviceId and deviceSetupType are required, and the
 * defaults are bay type NONE, flowId 0 and showing the unknown-fragrance dialog.
 */
package com.daldevio.devicesetup.args

import android.os.Bundle
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.devicesetup.entity.DeviceSetupTypeEnum
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceSetupFragmentArgs(
    val deviceId: String,
    val deviceSetupType: DeviceSetupTypeEnum,
    val bayType: DiffuserBayType = DiffuserBayType.NONE,
    val flowId: Long = 0,
    val resultCallback: ((Bundle) -> Unit)? = null,
    val displayUnknownFragranceDetectedDialog: Boolean = true
) : Parcelable
