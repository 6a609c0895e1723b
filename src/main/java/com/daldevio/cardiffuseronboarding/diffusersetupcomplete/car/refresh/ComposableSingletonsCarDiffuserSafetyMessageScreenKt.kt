/*
 * Holds one composable lambda that renders the car safety message for the PURA_CAR_PRO model in a
 * fixed state, with no-op primary and secondary clicks. A second lambda draws the edge-to-edge
 * bottom bar. Both live as shared values on the object.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyUiState
import com.daldevio.designsystem.components.ScaffoldBottomBarEdgeToEdge

@Suppress("ClassName")
internal object ComposableSingletonsCarDiffuserSafetyMessageScreenKt {
    //#region Content
    val safetyMessageLambda = @Composable {
        CarDiffuserSafetyMessageContent(
            onPrimaryClick = {},
            onSecondaryClick = {},
            bleDeviceLogicState = DiffuserSafetyUiState.Initial,
            bleDeviceConnectivityState = BLEDeviceConnectivityState.Error(
                error = BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR,
            ),
            safetyMessageData = DiffuserSetupCompleteCarData.DiffuserSafetyMessageCarData(
                diffuserType = DiffuserModel.PURA_CAR_PRO,
            ),
            contentPaddings = PaddingValues(
                vertical = 0.dp,
                horizontal = 0.dp,
            ),
        )
    }

    val scaffoldBottomBarLambda = @Composable {
        ScaffoldBottomBarEdgeToEdge()
    }
    //#endregion
}
