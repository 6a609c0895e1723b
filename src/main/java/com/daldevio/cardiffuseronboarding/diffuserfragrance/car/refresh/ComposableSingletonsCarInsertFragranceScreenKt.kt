/*
 * Holds one composable lambda that renders CarInsertFragranceScreen in the InsertFragrance state
 * with PURA_CAR data, sending back clicks to a private function that does nothing.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.runtime.Composable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState

/**
 * Because this is an object, the lambda is created once and every caller shares it.
 */
internal object ComposableSingletonsCarInsertFragranceScreenKt {

    // region Lambda-1
    val `lambda-1`: @Composable (() -> Unit) = {
        CarInsertFragranceScreen(
            onBackClick = ComposableSingletonsCarInsertFragranceScreenKt::onBackClickNoOp,
            state = DiffuserFragranceInfoCarScreenState.InsertFragrance,
            infoData = DiffuserFragranceInfoCarData(
                diffuserType = DiffuserModel.PURA_CAR
            )
        )
    }
    // endregion

    private fun onBackClickNoOp() = Unit
}
