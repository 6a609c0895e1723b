/*
 * Holds composable lambdas that render the manual-control content for the PURA_CAR_PRO and
 * PURA_CAR models. Each uses empty continue and close callbacks, so taps do nothing. A third
 * lambda draws the edge-to-edge bottom bar. Each lambda is one shared value on the object.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh

import androidx.compose.runtime.Composable

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ScaffoldBottomBarEdgeToEdge

@Suppress("ClassName")
internal object ComposableSingletonsCarDiffuserManualControlScreenKt {
    val manualControlProCarLambda = @Composable {
        CarDiffuserManualControlContent(
            onContinueClicked = {},
            onCloseClicked = {},
            data = DiffuserSetupCompleteCarData.DiffuserManualControlCarData(
                diffuserType = DiffuserModel.PURA_CAR_PRO,
            ),
        )
    }
    /**
     * Differs from the lambda above only in the model placed in the data.
     */
    val manualControlCarLambda = @Composable {
        CarDiffuserManualControlContent(
            onContinueClicked = {},
            onCloseClicked = {},
            data = DiffuserSetupCompleteCarData.DiffuserManualControlCarData(
                diffuserType = DiffuserModel.PURA_CAR,
            ),
        )
    }
    
    /**
     * Takes no arguments, so every caller gets the same default bottom bar.
     */
    val scaffoldBottomBarLambda = @Composable {
        ScaffoldBottomBarEdgeToEdge()
    }
}
