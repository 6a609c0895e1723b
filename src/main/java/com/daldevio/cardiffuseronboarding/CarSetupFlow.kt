package com.daldevio.cardiffuseronboarding

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldevio.base.utility.DiffuserModel

/**
 * Both flows carry the diffuser model, and it can change after creation.
 */
sealed class CarSetupFlow(open var diffuserType: DiffuserModel) {
	data class Onboarding(override var diffuserType: DiffuserModel): CarSetupFlow(diffuserType)
	data class AutoOnboarding(override var diffuserType: DiffuserModel): CarSetupFlow((diffuserType))
}

/**
 * The setup flow of the car being set up, provided by the onboarding host to every step.
 */
val CarSetupFlowLocal = staticCompositionLocalOf<CarSetupFlow> { error("No CarSetupFlow provided") }
