/*
 * Shows the fragrance code screen: a spinner while loading, otherwise a camera scanner, a
 * see-through top bar and a bottom sheet with a code field and a continue button.
 * ScanFragranceCodeContent builds every callback. Close and back first clear focus and reset the
 * shared ScannerState. Scanned and typed codes both pass through one update lambda that writes
 * into that state. ScanFragranceCodeBody reads qrCode and isValid from the same ScannerState and
 * sends typed edits back tagged CODE_INPUT. A valid scan presses continue by itself.
 */
package com.daldevio.devicesetup.scanfragrance.base.refresh

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.topbar.TopNavigationTransparentBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getScreenHeight
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceUiState

import com.daldevio.base.R
import unnamed.ScannerState
import unnamed.ScannerStateProvider
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.devicesetup.scanfragrance.base.QRCodeValueTextField

/**
 * Shows the spinner only for ScanFragranceUiState.Loading; every other ui state shows the scanner
 * layout. When the caller passes no state, it comes from ScannerStateProvider.current().
 */
@Composable
@Suppress("LongMethod")
internal fun ScanFragranceCodeContent(
    uiState: ScanFragranceUiState,
    onContinueClick: (String) -> Boolean,
    isQrCodeValid: (String) -> Boolean,
    onScannedQrCode: () -> Unit,
    state: ScannerState = ScannerStateProvider.current(),
    onCloseClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
) {
    val focusManager = LocalFocusManager.current
    // Remembered against focusManager and state, so the same lambda is kept across recompositions
    // and the close and back wrappers are not rebuilt each time.
    val clearFocusAndResetQr =
        remember(focusManager, state) {
            {
                focusManager.clearFocus()
                state.reset()
            }
        }
    // Stays null when no close handler is passed, so the top bar and the back handler get null
    // here, not a wrapper.
    val onCloseClickLocal =
        onCloseClick?.let { onClick ->
            remember(clearFocusAndResetQr, onClick) {
                {
                    clearFocusAndResetQr()
                    onClick()
                }
            }
        }
    val onBackClickLocal =
        onBackClick?.let { onClick ->
            remember(clearFocusAndResetQr, onClick) {
                {
                    clearFocusAndResetQr()
                    onClick()
                }
            }
        }
    // Scanned codes only continue automatically until the user has continued once.
    var isScanEnabled by remember { mutableStateOf(true) }
    // isScanEnabled is not a remember key; the closure writes the delegated state holder, which is
    // the same object on every recomposition. Scanning is turned off before onContinueClick runs,
    // and it stays off whatever that call returns.
    val onContinueClickLocal: () -> Unit =
        remember(focusManager, onContinueClick, state) {
            {
                isScanEnabled = false
                focusManager.clearFocus()
                onContinueClick(state.qrCode)
            }
        }
    // A code equal to the current one is dropped. If the camera reports "ABC" on three frames in a
    // row, only the first frame updates state and can continue. For a new code, isQrCodeValid is
    // called once for updateCode and again in the check below.
    val updateQRCodeValue =
        remember(state, isQrCodeValid, onScannedQrCode, onContinueClickLocal) {
            { code: String, method: FragranceInsertionMethod ->
                if (state.qrCode != code) {
                    state.updateCode(
                        code,
                        isQrCodeValid(code),
                        method,
                    )

                    // Only camera scans continue on their own, and only while isScanEnabled is
                    // still true when the lambda runs. Typed codes wait for the button or the
                    // field's continue action.
                    if (method == FragranceInsertionMethod.QR_SCAN && isScanEnabled && isQrCodeValid(code)) {
                        onScannedQrCode()
                        // onScannedQrCode runs before continue, so it happens ahead of the
                        // onContinueClick call.
                        onContinueClickLocal()
                    }
                }
            }
        }
    // The close wrapper comes first, then the back wrapper. If neither is given, the handler still
    // takes the back press and does nothing.
    BackHandlerEffect {
        (onCloseClickLocal ?: onBackClickLocal)?.invoke()
    }

    ConstraintLayout(
        modifier =
            Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.onBackground),
    ) {
        // progress is used only in the Loading branch; the other three refs are used only in the
        // scanner branch.
        val (progress, cameraRef, topBar, body) = createRefs()

        when (uiState) {
            is ScanFragranceUiState.Loading -> {
                ProgressPlaceholder(
                    modifier =
                        Modifier.constrainAs(progress) {
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        },
                )
            }

            else -> {
                // Linked between parent top and the body's top with wrapContent size, so the
                // camera view sits centred in the space above the sheet.
                QRCodeScannerCameraView(
                    onNewQrCodeValue = { newQrCode -> updateQRCodeValue(newQrCode, FragranceInsertionMethod.QR_SCAN) },
                    modifier =
                        Modifier.constrainAs(cameraRef) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(body.top)
                            width = Dimension.wrapContent
                            height = Dimension.wrapContent
                        },
                )
                // Placed after the camera, so it is drawn on top of it; the surface is white at
                // 80% alpha.
                TopNavigationTransparentBar(
                    onCloseButtonClicked = onCloseClickLocal,
                    onBackButtonClicked = onBackClickLocal,
                    surfaceColor = colorResource(id = R.color.white).copy(alpha = 0.8f),
                    modifier =
                        Modifier
                            .constrainAs(topBar) {
                                top.linkTo(parent.top)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }.padding(horizontal = PuraTheme.globalDimens.paddingXsmall)
                            .padding(top = PuraTheme.globalDimens.paddingSmall),
                )
                // Body top links to camera bottom while camera bottom links to body top, so the
                // two form a vertical chain from parent top to parent bottom.
                ScanFragranceCodeBody(
                    state = state,
                    onContinueClick = onContinueClickLocal,
                    onNewValue = updateQRCodeValue,
                    modifier =
                        Modifier.constrainAs(body) {
                            top.linkTo(cameraRef.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        },
                )
            }
        }
    }
}

/**
 * Lays out the bottom sheet content. It takes no decisions of its own: values come from state and
 * actions go back through onNewValue and onContinueClick.
 */
@Composable
internal fun ScanFragranceCodeBody(
    state: ScannerState,
    onContinueClick: () -> Unit,
    onNewValue: (String, FragranceInsertionMethod) -> Unit,
    modifier: Modifier,
) {
    // The sheet's max height is 65% of getScreenHeight(), and that result is used as a dp count; a
    // value of 800 gives a cap of 520.dp.
    Box(
        modifier =
            modifier
                .heightIn(min = PuraTheme.globalDimens.paddingNone, max = (getScreenHeight() * 0.65f).dp)
                .background(
                    color = PuraTheme.colors.surface,
                    shape =
                        RoundedCornerShape(
                            topStart = PuraTheme.globalDimens.paddingSmall,
                            topEnd = PuraTheme.globalDimens.paddingSmall,
                        ),
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Scrolls when the title, description, field and button are taller than the capped sheet.
        Column(
            modifier =
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(id = R.string.scan_fragrance_qr_code_title),
                modifier =
                    Modifier.fillMaxWidth().padding(
                        top = PuraTheme.globalDimens.padding32,
                    ),
                textAlign = TextAlign.Start,
                style = PuraTheme.typography.bodyXLarge,
            )
            Text(
                text = stringResource(id = R.string.scan_fragrance_qr_code_description_refresh),
                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmall).fillMaxWidth(),
                textAlign = TextAlign.Start,
                style = PuraTheme.typography.body,
            )
            // Typed edits are tagged CODE_INPUT, so they update state but never continue on their
            // own. The field gets the same continue callback as the button, which also turns off
            // scan auto-continue.
            QRCodeValueTextField(
                modifier =
                    Modifier.padding(top = PuraTheme.globalDimens.paddingLarge),
                qrCode = state.qrCode,
                isValid = state.isValid,
                updateQRCodeValue = { onNewValue(it, FragranceInsertionMethod.CODE_INPUT) },
                onContinueButtonClicked = onContinueClick,
            )
            // Read here because stringResource is composable and cannot be called inside the
            // semantics block.
            val continueButtonDescription = stringResource(R.string.cd_global_btn_continue)
            // Enabled only for codes of at least three characters that are also valid; "AB" stays
            // disabled even when isValid is true. The field's continue action is not gated by this
            // check.
            FilledButton(
                onContinueClick,
                modifier =
                    Modifier
                        .semantics { contentDescription = continueButtonDescription }
                        .padding(
                            top = PuraTheme.globalDimens.paddingSmall,
                            bottom = PuraTheme.globalDimens.padding40,
                        ),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                enabled = state.qrCode.length >= 3 && state.isValid,
            ) {
                Text(text = stringResource(R.string.global_btn_continue))
            }
        }
    }
}
