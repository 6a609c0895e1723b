/*
 * Shows the bottom sheet that asks the user to confirm a fragrance for one diffuser bay, in one of
 * two modes chosen by isConfirmingUnknownFragrance. The unknown-fragrance mode saves through
 * UnknownFragranceViewModel.updateFragrance, and the other mode saves through
 * ScanFragranceViewModel.saveFragrance. In each mode the code reads its view model's state and
 * draws either an error sheet or the confirmation sheet. A LaunchedEffect then watches for
 * success, reports the confirmed bay and fragrance, hides the sheet and resets that view model.
 * ErrorContent is the error sheet both modes share, with retry and contact-support actions.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common.sheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ConfirmUnknownFragrance
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.GeneralErrorSheetContent
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceUiState
import com.daldevio.devicesetup.unknownfragrance.UnknownFragranceViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common.FragranceSetupBottomSheetType
import com.daldevio.homeonboarding.homesetup.scanfragrance.ScanFragranceViewModel

import org.koin.compose.viewmodel.koinViewModel

import unnamed.FragranceConfirmationSheet
import com.daldevio.base.R
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.getHomeSetupScreenEvent

/**
 * Both view models default to Koin-provided instances, so callers and previews can pass their own.
 * All three states below are collected in either mode, although each mode reads only its own view
 * model.
 */
@Composable
internal fun ConfirmFragranceSheetScreens(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    confirmFragranceSheetType: FragranceSetupBottomSheetType.ConfirmFragrance,
    hideBottomSheet: () -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    onFragranceConfirmed: (
        DiffuserBayType,
        DataFragranceEntity
    ) -> Unit,
    onContactSupportClicked: () -> Unit,
    unknownFragranceViewModel: UnknownFragranceViewModel = koinViewModel(),
    scanFragranceViewModel: ScanFragranceViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates that arrive while the screen is in the background are picked up on return.
    val unknownFragranceUiState by unknownFragranceViewModel.uiState.collectAsStateWithLifecycle()
    // Only the first element of this pair is read. The scan-mode effect below uses it as the
    // "fragrance saved" flag.
    val newFragranceSavedState by scanFragranceViewModel.onFragranceSaved.collectAsStateWithLifecycle()
    val scannerState by scanFragranceViewModel.scannerUiState.collectAsStateWithLifecycle()
    if (confirmFragranceSheetType.isConfirmingUnknownFragrance) {
        // confirm the fragrance once it has been saved without an error
        LaunchedEffect(unknownFragranceUiState.isSuccess) {
            // The effect is keyed on isSuccess, so it runs again only when that flag changes. A
            // success that still carries an error code does not confirm.
            if (unknownFragranceUiState.isSuccess && unknownFragranceUiState.errorCode == null) {
                // The confirmation is reported before the sheet is hidden and the view model
                // reset. If the reset turns isSuccess back to false, the effect restarts but its
                // condition fails, so the confirmation is not repeated.
                onFragranceConfirmed(confirmFragranceSheetType.diffuserBayType, confirmFragranceSheetType.dataFragranceEntity)
                hideBottomSheet()
                unknownFragranceViewModel.resetState()
            }
        }
    }
    // The effect is keyed only on the saved flag. scannerState is read when the effect starts, so
    // if the scanner is in Error at that moment the save is not confirmed and the error sheet
    // shows instead.
    if (!confirmFragranceSheetType.isConfirmingUnknownFragrance) {
        LaunchedEffect(newFragranceSavedState.first) {
            if (newFragranceSavedState.first && scannerState !is ScanFragranceUiState.Error) {
                onFragranceConfirmed(confirmFragranceSheetType.diffuserBayType, confirmFragranceSheetType.dataFragranceEntity)
                hideBottomSheet()
                // The reset is done here and not by the caller, so a saved flag left over cannot
                // confirm again the next time this sheet opens.
                scanFragranceViewModel.resetState()
            }
        }
    }
    // The branch that draws the sheet follows the same mode split as the effects above, so each
    // mode only ever shows the state of its own view model.
    if (confirmFragranceSheetType.isConfirmingUnknownFragrance) {
        // A non-null error code takes precedence over the confirmation sheet. Retrying with a
        // null vialId does nothing.
        if (unknownFragranceUiState.errorCode != null) {
            // show the error; retrying updates the unknown fragrance with its raw code and diffuser bay type
            ErrorContent(
                onRetry = {
                    confirmFragranceSheetType.vialId?.let { vialId ->
                        unknownFragranceViewModel.updateFragrance(
                            deviceId = diffuserId,
                            fragranceCode = confirmFragranceSheetType.dataFragranceEntity.resolvedVialCode,
                            vialId = vialId,
                            bayType = confirmFragranceSheetType.diffuserBayType
                        )
                    }
                },
                onContactSupport = {
                    onContactSupportClicked()
                    unknownFragranceViewModel.resetFragranceInUiState()
                    hideBottomSheet()
                },
                errorCode = unknownFragranceUiState.errorCode.toString()
            )
        } else {
            // This one screen event is the analytics source for the screen log and for both button
            // events below.
            val contactSupportScreenEvent = getHomeSetupScreenEvent(
                FragranceSetup::ConfirmUnknownFragranceScreen
            )
            HomeSetupAnalyticsScreenLog(contactSupportScreenEvent)
            FragranceConfirmationSheet(
                diffuserModel = diffuserModel,
                diffuserBayType = confirmFragranceSheetType.diffuserBayType,
                vialUrl = confirmFragranceSheetType.vialImageUrl,
                updatingFragrance = unknownFragranceUiState.isLoading,
                onSelectConfirmButton = {
                    confirmFragranceSheetType.vialId?.let {
                        // The tap is logged before the update is started, and a null brand is sent
                        // as an empty string.
                        unknownFragranceViewModel.logEvent(
                            ConfirmUnknownFragrance.SaveAndContinueTapped(
                                source = contactSupportScreenEvent,
                                diffuserId = diffuserId,
                                fragranceName = confirmFragranceSheetType.dataFragranceEntity.name,
                                fragranceBrand = confirmFragranceSheetType.dataFragranceEntity.brand.orEmpty(),
                                bayType = confirmFragranceSheetType.diffuserBayType.toAnalyticsEvent()
                            )
                        )
                        // While this runs, isLoading drives the sheet's updating indicator.
                        // Success is picked up by the isSuccess effect above, and failure by the
                        // errorCode branch.
                        unknownFragranceViewModel.updateFragrance(
                            deviceId = diffuserId,
                            fragranceCode = confirmFragranceSheetType.dataFragranceEntity.resolvedVialCode,
                            vialId = it,
                            bayType = confirmFragranceSheetType.diffuserBayType
                        )
                    } ?: run {
                        // Without a vialId there is nothing to update, so the sheet just closes.
                        hideBottomSheet()
                    }
                },
                onSelectScanButton = {
                    unknownFragranceViewModel.logEvent(
                        ConfirmUnknownFragrance.ReScanTapped(
                            source = contactSupportScreenEvent,
                            diffuserId = diffuserId,
                            fragranceName = confirmFragranceSheetType.dataFragranceEntity.name,
                            fragranceBrand = confirmFragranceSheetType.dataFragranceEntity.brand.orEmpty(),
                            bayType = confirmFragranceSheetType.diffuserBayType.toAnalyticsEvent()
                        )
                    )
                    confirmFragranceSheetType.vialId?.let {
                        // A rescan replaces this sheet with the unknown-fragrance scanner, keeping
                        // the same bay and vial.
                        showSheet(
                            FragranceSetupBottomSheetType.ScanUnknownFragrance(
                                diffuserBayType = confirmFragranceSheetType.diffuserBayType,
                                vialId = it
                            )
                        )
                    } ?: run {
                        // As with confirm, a missing vialId just closes the sheet and does not
                        // open the scanner.
                        hideBottomSheet()
                    }
                }
            )
        }
    } else {
        // The scan mode logs a different screen event, which is also passed to saveFragrance as
        // the analytics screen.
        val contactSupportScreenEvent = getHomeSetupScreenEvent(
            FragranceSetup::ConfirmFragranceScreenEvent
        )
        // The safe cast means every non-Error state, Loading included, shows the confirmation
        // sheet.
        val error = scannerState as? ScanFragranceUiState.Error
        if (error != null) {
            // The retry choice depends on the code: 0 reloads the data, and any other value, for
            // example 500, saves the same fragrance again with the same arguments as the confirm
            // button.
            ErrorContent(
                onRetry = {
                    if (error.errorCode == 0) {
                        // error code 0: load the data again
                        scanFragranceViewModel.loadData()
                    } else {
                        // otherwise try saving the fragrance again
                        scanFragranceViewModel.saveFragrance(
                            deviceId = diffuserId,
                            fragranceCode = confirmFragranceSheetType.dataFragranceEntity.resolvedVialCode,
                            bayType = confirmFragranceSheetType.diffuserBayType,
                            analyticsScreen = contactSupportScreenEvent,
                            insertionMethod = FragranceInsertionMethod.QR_SCAN,
                            deviceType = diffuserModel
                        )
                    }
                },
                onContactSupport = {
                    onContactSupportClicked()
                    scanFragranceViewModel.resetState()
                    hideBottomSheet()
                },
                errorCode = error.errorCode.toString()
            )
        } else {
            // The screen is logged only when the confirmation sheet shows, not when the error
            // sheet replaces it.
            HomeSetupAnalyticsScreenLog(contactSupportScreenEvent)
            // Confirming saves with the QR_SCAN insertion method. The result comes back through
            // onFragranceSaved and is handled by the effect keyed on its first element.
            FragranceConfirmationSheet(
                diffuserModel = diffuserModel,
                diffuserBayType = confirmFragranceSheetType.diffuserBayType,
                vialUrl = confirmFragranceSheetType.vialImageUrl,
                updatingFragrance = scannerState is ScanFragranceUiState.Loading,
                onSelectConfirmButton = {
                    scanFragranceViewModel.saveFragrance(
                        deviceId = diffuserId,
                        fragranceCode = confirmFragranceSheetType.dataFragranceEntity.resolvedVialCode,
                        bayType = confirmFragranceSheetType.diffuserBayType,
                        analyticsScreen = contactSupportScreenEvent,
                        insertionMethod = FragranceInsertionMethod.QR_SCAN,
                        deviceType = diffuserModel
                    )
                },
                onSelectScanButton = {
                    showSheet(FragranceSetupBottomSheetType.ScanFragrance(confirmFragranceSheetType.diffuserBayType))
                }
            )
        }
    }
}

/**
 * The error code arrives as a string so it can be placed straight into the formatted body text.
 * The two callbacks become the primary and secondary buttons.
 */
@Composable
private fun ErrorContent(errorCode: String, onRetry: () -> Unit, onContactSupport: () -> Unit) {
    BottomSheetWithDragIndicator {
        // The title, body and button labels come from base string resources. The body format takes
        // the error code as its single argument.
        GeneralErrorSheetContent(
            title = stringResource(R.string.dialog_api_request_error_occurred_title),
            body = stringResource(
                R.string.dialog_generic_error_with_code_refresh,
                errorCode
            ),
            primaryButtonDetails = PrimaryButtonDetails(
                buttonDetails = ButtonDetails(
                    stringResource(R.string.global_try_again),
                    { onRetry() }
                )
            ),
            secondaryButtonDetails = ButtonDetails(
                stringResource(R.string.global_contact_support),
                { onContactSupport() }
            )
        )
    }
}
