package com.daldevio.android.minidiffusercompanion

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel

/** What the mini diffuser companion list (its close buttons and its cards) asks of the main screen. */
sealed interface MiniDiffuserCompanionScreenEvent {
    data object Dismiss : MiniDiffuserCompanionScreenEvent
    data class CarDiffuserSelected(val diffuserId: String, val diffuserVersion: String) : MiniDiffuserCompanionScreenEvent
    data class DiffuserSelected(val diffuserId: String, val diffuserModel: DiffuserModel, val bayType: DiffuserBayType) : MiniDiffuserCompanionScreenEvent
    data class EmptyBay(val diffuserId: String, val bayType: DiffuserBayType, val diffuserModel: DiffuserModel) : MiniDiffuserCompanionScreenEvent
}
