/*
 * Scans a fragrance code, shows the matching fragrance for confirmation and saves it to a diffuser
 * bay. UnknownFragranceScreen reads two state flows from the view model and switches on
 * uiState.isIdle: when idle it shows the scanner, otherwise the confirmation view or a
 * placeholder. A scanned code goes to onFragranceScanned, the confirm button calls
 * updateFragrance, and once uiState reports success the fragrance details are passed up through
 * onFragranceSaved. ConfirmFragranceContent keeps no state of its own and reports every click
 * through its lambdas.
 */
package com.daldevio.devicesetup.unknownfragrance

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ConfirmUnknownFragrance
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.GenericErrorCodeDialog
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceCodeContent
import com.daldevio.devicesetup.utility.formatDiffuserIdentifier
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

import org.koin.compose.viewmodel.koinViewModel

import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.base.R
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalyticsOwner

/**
 * Composes the scan and confirm steps for one bay of one device. The analytics screen value built
 * here is logged once as the screen view and reused as the source of both tap events, so they
 * carry the same screen identity.
 */
@Composable
internal fun UnknownFragranceScreen(
    deviceId: String,
    string: EmojiString?,
    diffuserModel: DiffuserModel,
    vialId: String,
    bayType: DiffuserBayType,
    onFragranceSaved: (DataFragranceEntity) -> Unit,
    onContactSupportClick: () -> Unit,
    onBackClick: () -> Unit,
    flow: AnalyticsAppFlow,
    viewModel: UnknownFragranceViewModel = koinViewModel(),
) {
    val screen = FragranceSetup.ConfirmUnknownFragranceScreen(null, flow)
    AnalyticsScreenLog(screen, LocalAnalyticsOwner.current)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scannerUiState by viewModel.scannerUiState.collectAsStateWithLifecycle()
    // The effect below is keyed only on the saved flag, so it does not restart when a new lambda
    // arrives. Reading through this updated state makes it call the latest callback instead of the
    // one captured at launch.
    val localOnFragranceSaved by rememberUpdatedState(onFragranceSaved)
    // derivedStateOf narrows the tracked state to one boolean, so the effect restarts only when
    // isSuccess actually flips.
    val isFragranceSaved by remember { derivedStateOf { uiState.isSuccess } }
    // Runs when the flag changes and also when this composable enters composition. A false-to-true
    // change reports the details once; if fragranceDetails is null at that moment, nothing is
    // reported.
    LaunchedEffect(isFragranceSaved) {
        if (isFragranceSaved) {
            uiState.fragranceDetails?.let(localOnFragranceSaved)
        }
    }

    PuraTheme {
        // The two AnimatedVisibility blocks use opposite values of isIdle, so one slides out while
        // the other slides in. With no offset given, the scanner enters from half its width to the
        // left; the confirmation view below uses { it } and enters from a full width to the right.
        AnimatedVisibility(
            visible = uiState.isIdle,
            enter = slideInHorizontally(),
            exit = slideOutHorizontally(),
        ) {
            // AnimatedVisibility keeps its content composed while the exit animation runs. This
            // check removes the scanner as soon as isIdle turns false.
            if (uiState.isIdle) {
                // The length check runs first and short-circuits, so the view model is asked only
                // about four-character codes. For example, "AB12" goes on to isQrCodeValid, while
                // "AB1" is rejected without a call.
                ScanFragranceCodeContent(
                    uiState = scannerUiState,
                    onContinueClick = { fragranceCode -> viewModel.onFragranceScanned(fragranceCode) },
                    // Fragrance codes are four characters long
                    isQrCodeValid = { fragranceCode ->
                        fragranceCode.length == 4 && viewModel.isQrCodeValid(fragranceCode)
                    },
                    onScannedQrCode = {},
                    onReloadData = viewModel::loadData,
                    onContactSupportClick = onContactSupportClick,
                    onResetUiState = viewModel::resetScannerUiState,
                    onBackClick = onBackClick,
                )
            }
        }

        AnimatedVisibility(
            visible = !uiState.isIdle,
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
        ) {
            // The lambdas below capture this snapshot. Save, rescan and retry therefore act on the
            // fragrance shown when they were composed.
            val fragrance = uiState.fragranceDetails
            if (fragrance != null) {
                // Back and rescan both call resetUiState, which should return uiState to idle so
                // the scanner slides back in. Rescan first logs its analytics event.
                ConfirmFragranceContent(
                    string = string,
                    diffuserModel = diffuserModel,
                    bayType = bayType,
                    fragranceVialUrl = fragrance.vialUrl,
                    fragranceName = fragrance.name,
                    fragranceBrand = fragrance.brand.orEmpty(),
                    onBackClick = viewModel::resetUiState,
                    onSaveAndContinueClick = {
                        viewModel.logEvent(
                            ConfirmUnknownFragrance.SaveAndContinueTapped(
                                source = screen,
                                diffuserId = deviceId,
                                fragranceName = fragrance.name,
                                fragranceBrand = fragrance.brand.orEmpty(),
                                bayType = bayType.toAnalyticsEvent(),
                            ),
                        )
                        viewModel.updateFragrance(deviceId, fragrance.resolvedVialCode, vialId, bayType)
                    },
                    isLoading = uiState.isLoading,
                    onRescanClick = {
                        viewModel.logEvent(
                            ConfirmUnknownFragrance.ReScanTapped(
                                source = screen,
                                diffuserId = deviceId,
                                fragranceName = fragrance.name,
                                fragranceBrand = fragrance.brand.orEmpty(),
                                bayType = bayType.toAnalyticsEvent(),
                            ),
                        )
                        viewModel.resetUiState()
                    },
                )
            } else {
                // Shown while uiState is not idle but no fragrance details have arrived yet.
                ProgressPlaceholder(modifier = Modifier.fillMaxSize())
            }
            // Drawn on top of whichever content is visible whenever uiState holds an error code.
            // Try again repeats the same updateFragrance call, but only when details are present.
            // The tertiary action clears the error through removeError.
            uiState.errorCode?.let { errorCode ->
                GenericErrorCodeDialog(
                    errorCode = errorCode.toString(),
                    onTryAgainClicked = {
                        if (fragrance != null) {
                            viewModel.updateFragrance(deviceId, fragrance.resolvedVialCode, vialId, bayType)
                        }
                    },
                    onContactSupportClicked = onContactSupportClick,
                    onDialogTertiaryAction = viewModel::removeError,
                )
            }
        }
    }
}

/**
 * Shows the vial image, the fragrance name and brand, an optional diffuser identifier, and the
 * confirm and rescan buttons. isLoading is the only input that changes the buttons: it disables
 * confirm and shows its progress indicator.
 */
@Composable
fun ConfirmFragranceContent(
    string: EmojiString?,
    diffuserModel: DiffuserModel,
    bayType: DiffuserBayType,
    fragranceVialUrl: String,
    fragranceName: String,
    fragranceBrand: String,
    onBackClick: () -> Unit,
    onSaveAndContinueClick: () -> Unit,
    isLoading: Boolean,
    onRescanClick: () -> Unit,
) {
    val padding_none = dimensionResource(R.dimen.padding_none)
    val padding_small_plus = dimensionResource(R.dimen.padding_small_plus)
    val padding_large = dimensionResource(R.dimen.padding_large)
    val padding_xlarge = dimensionResource(R.dimen.padding_xlarge)

    // May be null. In that case the identifier line under the header is omitted.
    val diffuserId = formatDiffuserIdentifier(string, bayType, diffuserModel)

    // The system back gesture goes to the same callback as the top bar's back arrow, so both leave
    // this view the same way.
    BackHandlerEffect { onBackClick() }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(color = PuraTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopNavigationBar(
            onBackClick = onBackClick,
        )
        // With weight(1f), this column takes the height left after the top bar and the bottom
        // column. The Box inside it also has weight(1f), so the image gets whatever remains after
        // the name and brand texts, and the image shrinks rather than pushing the buttons off
        // screen.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .padding(bottom = padding_small_plus),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // ContentScale.Fit keeps the whole vial visible inside the box without cropping.
                // previewPlaceholder applies only in IDE previews, while the loading slot shows a
                // progress placeholder at runtime as the URL loads.
                GlideImage(
                    imageModel = { fragranceVialUrl },
                    modifier = Modifier.fillMaxSize(),
                    imageOptions = ImageOptions(contentScale = ContentScale.Fit),
                    previewPlaceholder = painterResource(R.drawable.ic_vial_placeholder_v4),
                    loading = { ProgressPlaceholder(modifier = Modifier.fillMaxSize()) },
                )
            }
            Text(
                text = fragranceName,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = dimensionResource(R.dimen.default_vertical_padding_header_small)),
                style = PuraTheme.typography.headerSmall,
                textAlign = TextAlign.Center,
            )
            Text(
                text = fragranceBrand,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Center,
            )
        }
        Column(
            modifier =
                Modifier.padding(padding_large),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.confirm_fragrance_header),
                modifier =
                    Modifier
                        .fillMaxWidth(),
                style = PuraTheme.typography.headerSmall,
                textAlign = TextAlign.Center,
            )
            // Rendered only when formatDiffuserIdentifier returned a value.
            diffuserId?.let {
                Text(
                    text = it,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = dimensionResource(R.dimen.padding_small)),
                    style = PuraTheme.typography.titleSemiBold,
                    textAlign = TextAlign.Center,
                )
            }
            Text(
                text = stringResource(R.string.confirm_fragrance_body),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Center,
            )
            // Disabled while isLoading is true, so the save cannot be tapped again while an update
            // is in flight. The label then shows a progress indicator.
            FilledButton(
                onClick = onSaveAndContinueClick,
                modifier = Modifier.padding(top = padding_xlarge),
                enabled = !isLoading,
            ) {
                ButtonTextWithProgressIndicator(
                    text = stringResource(R.string.global_confirm),
                    showProgressIndicator = isLoading,
                )
            }
            // Zero top and bottom content padding keeps the rescan text close to the confirm
            // button above it.
            TextButton(
                onClick = onRescanClick,
                modifier = Modifier.padding(top = padding_small_plus),
                contentPadding = PaddingValues(top = padding_none, bottom = padding_none),
            ) {
                Text(text = stringResource(R.string.rescan))
            }
        }
    }
}
