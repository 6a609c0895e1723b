package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import com.daldevio.base.entities.DataFragranceEntity
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetData
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import unnamed.FragranceSetupUiState

/**
 * Renders the bottom sheet for the current sheet type. When there is no type, it renders nothing
 * and dismisses the sheet if it is still showing.
 */
@Composable
private fun bottomSheetContent(
    sheetState: ModalBottomSheetStateWrapper,
    onDismiss: () -> Unit,
    sheetVisibility: MutableState<Boolean>,
    bottomSheetType: State<FragranceSetupBottomSheetType?>,
    homeFlow: HomeSetupFlow,
    mainWallViewModel: FragranceSetupMainWallViewModel,
    fragranceName: String,
    onProceed: () -> Unit,
    onBottomSheetTypeChanged: (FragranceSetupBottomSheetType) -> Unit,
    uriHandler: UriHandler,
    onRetry: () -> Unit,
    fragranceSetupUiStateState: State<FragranceSetupUiState>,
    deviceBayType: State<DiffuserBayType>
) {
    if (getBottomSheetType(bottomSheetType) == null) {
        // The visibility check keeps onDismiss from firing again for a sheet that is already
        // hidden.
        if (sheetState.isVisible) {
            onDismiss()
        }
        return
    }

    val bottomSheetTypeValue = getBottomSheetType(bottomSheetType) ?: return
    val contentModifier = Modifier.wrapContentHeight()
    if (getBottomSheetType(bottomSheetType) is FragranceSetupBottomSheetType.ScanFragrance) {
        Modifier.fillMaxSize()
    } else {
        Modifier.wrapContentHeight()
    }
    // IME padding keeps the sheet content above the soft keyboard when it opens.
    Box(
        modifier = contentModifier.windowInsetsPadding(WindowInsets.ime),
        contentAlignment = Alignment.TopStart
    ) {
        val fragranceSetupUiState = getUiState(fragranceSetupUiStateState)
        // A PURA_MINI uses FIRST_BAY whatever the selected bay state holds. Other models follow
        // deviceBayType.
        val diffuserBayType = if (homeFlow.deviceType == DiffuserModel.PURA_MINI) {
            DiffuserBayType.FIRST_BAY
        } else getDeviceBayType(deviceBayType)

        val deviceType = homeFlow.deviceType
        // Remembered per view model so the sheets get the same function instance across
        // recompositions.
        val onScanFragrance = remember(mainWallViewModel) { mainWallViewModel::onScanFragrance }
        // The artwork and emoji always come from FIRST_BAY, while both bays supply names and
        // expected life hours. A missing emoji is passed as an empty string.
        val onLowEdData = FragranceLowEducationBottomSheetData(
            homeFlow.deviceType,
            fragranceSetupUiState.emojiString()?.value.orEmpty(),
            fragranceSetupUiState.squareImageUrl(DiffuserBayType.FIRST_BAY),
            fragranceSetupUiState.bayName(DiffuserBayType.FIRST_BAY),
            fragranceSetupUiState.bayName(DiffuserBayType.SECOND_BAY),
            fragranceSetupUiState.expectedLifeHours(DiffuserBayType.FIRST_BAY),
            fragranceSetupUiState.expectedLifeHours(DiffuserBayType.SECOND_BAY)
        )
        // The sheets' onProceed goes through hideSheetAndProceed rather than calling onProceed
        // directly. It is rebuilt only when sheetState, onDismiss or onProceed changes.
        val onBottomSheetDismiss = remember(sheetState, onDismiss, onProceed) {
            { hideSheetAndProceed(sheetState, onDismiss, onProceed, sheetVisibility) }
        }
        val moveToBottomSheetType = remember(onBottomSheetTypeChanged) {
            { sheetType: FragranceSetupBottomSheetType ->
                forwardSheetType(onBottomSheetTypeChanged, sheetType)
            }
        }
        val onOpenFragranceDetectionHelp =
            remember(uriHandler) { { openFragranceDetectionHelp(uriHandler) } }
        val onFragranceDetected = remember(mainWallViewModel) {
            { detectedBayType: DiffuserBayType, detectedFragrance: DataFragranceEntity ->
                emitFragranceDetectedEvent(mainWallViewModel, detectedBayType, detectedFragrance)
            }
        }

        FragranceSetupScreenBottomSheets(
            fragranceSetupUiState = fragranceSetupUiState,
            fragranceName = fragranceName,
            diffuserBayType = diffuserBayType,
            deviceType = deviceType,
            bottomSheetType = bottomSheetTypeValue,
            onProceed = onBottomSheetDismiss,
            onDismiss = onDismiss,
            onBottomSheetTypeChanged = moveToBottomSheetType,
            onOpenFragranceDetectionHelp = onOpenFragranceDetectionHelp,
            onRetry = onRetry,
            emitFragranceDetectedEvent = onFragranceDetected,
            fragranceLowEducationBottomSheetData = onLowEdData,
            onScanFragrance = onScanFragrance,
            homeFlow = homeFlow
        )
    }
}
