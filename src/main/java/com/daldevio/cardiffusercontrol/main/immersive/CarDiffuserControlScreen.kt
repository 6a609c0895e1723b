package com.daldevio.cardiffusercontrol.main.immersive

import androidx.compose.runtime.Composable
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.main.DiffuserControlMainCarScreen
import com.daldevio.cardiffusercontrol.main.navigation.ActionOnInitialConnection
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType

/**
 * Car control under the immersive-experience flag. It shows the package's main control screen with
 * the same callbacks; the main screen reaches insert and remove through onSwapFragrance, and "update
 * now" sets the start-update flag and opens the diffuser home, where the info screen starts the update.
 */
@Composable
fun CarDiffuserControlScreen(
    onLeaveDiffuserControl: () -> Unit,
    onDiffuserHomeClicked: () -> Unit,
    navigateToSwapFragrance: (SwapFragranceActionType) -> Unit,
    navigateToInsertNewFragrance: () -> Unit,
    carDiffuserController: CarDiffuserController,
    diffuserId: String,
    actionOnInitialConnection: ActionOnInitialConnection? = null,
) {
    DiffuserControlMainCarScreen(
        leaveDiffuserController = onLeaveDiffuserControl,
        onSettingsIconClicked = onDiffuserHomeClicked,
        onSwapFragrance = { actionType ->
            if (actionType == SwapFragranceActionType.INSERT_FRAGRANCE) navigateToInsertNewFragrance()
            else navigateToSwapFragrance(actionType)
        },
        onUpdateNowClicked = {
            carDiffuserController.updateStartFirmwareUpdateState(true)
            onDiffuserHomeClicked()
        },
        carDiffuserController = carDiffuserController,
        diffuserID = diffuserId,
        actionOnInitialConnection = actionOnInitialConnection,
    )
}
