/*
 * Declares the properties shared by every diffuser variant. The model is worked out again on each
 * access from the model code and the hardware version held in info.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcelable
import com.daldevio.base.utility.DiffuserModel

sealed class Diffuser : Parcelable {
    abstract val diffuserId: String
    abstract val diffuserName: DiffuserNameData
    abstract var isInitialized: Boolean
    abstract val modelCode: String
    abstract val info: DiffuserInfo
    abstract var position: Int

    val diffuserModel: DiffuserModel
        get() = DiffuserModel.fromModelCodeAndHwVersion(modelCode, info.hwVersion)
}
