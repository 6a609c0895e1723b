/*
 * Renders the fragrance code screen: a spinner while the state is Loading, otherwise a camera
 * scanner filling the top, a transparent navigation bar over it and a rounded bottom sheet where
 * the code can be typed. The camera and the text field feed one update lambda that writes the code
 * and its validity into the shared ScannerState. A valid scanned code goes straight on to
 * continue, while a typed code waits for the button. The close, back and continue wrappers clear
 * keyboard focus first, close and back also reset the scanner state, and an error dialog is laid
 * over whichever branch is shown when UiStateChecks asks for it.
 */
package com.daldevio.devicesetup.scanfragrance.base

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.designsystem.components.CameraPermissionResolver
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.GenericErrorCodeDialog
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.topbar.TopNavigationTransparentBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getScreenHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import unnamed.ScannerState
import com.daldevio.base.R
import com.daldevio.devicesetup.scanfragrance.base.refresh.QRCodeScannerCameraView
import unnamed.UiStateChecks
import androidx.activity.compose.BackHandler
import unnamed.ScannerStateProvider

/**
 * Callbacks are wrapped in lambdas remembered with their inputs as keys, so a new callback or a
 * new ScannerState builds a new wrapper while unchanged inputs keep the same lambda across
 * recompositions; state defaults to the one ScannerStateProvider supplies.
 */
@Composable
internal fun ScanFragranceCodeContent(
    uiState: ScanFragranceUiState,
    onContinueClick: (qrCode: String) -> Unit,
    isQrCodeValid: (qrCode: String) -> Boolean,
    onScannedQrCode: () -> Unit,
    onReloadData: () -> Unit,
    onContactSupportClick: () -> Unit,
    onResetUiState: () -> Unit,
    state: ScannerState = ScannerStateProvider.current(),
    onCloseClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
) {
    val focusManager = LocalFocusManager.current

    // Shared by the close and back wrappers; focus is dropped from the text field before the
    // stored code is reset.
    val onReset = remember(focusManager, state) {
        {
            focusManager.clearFocus()
            state.reset()
        }
    }

    // Leaving the screen also clears the focus and resets the entered code
    val onCloseClickLocal: (() -> Unit)? = if (onCloseClick == null) {
        null
    } else {
        remember(onReset, onCloseClick) {
            {
                onReset()
                onCloseClick()
            }
        }
    }
    // Built the same way as the close wrapper; it stays null when no back callback is given, and
    // that null is passed on to the back handler and the top bar.
    val onBackClickLocal: (() -> Unit)? = if (onBackClick == null) {
        null
    } else {
        remember(onReset, onBackClick) {
            {
                onReset()
                onBackClick()
            }
        }
    }

    // Reads state.qrCode when the click happens rather than capturing it, so whatever code the
    // state holds at that moment is sent, whether it was typed or scanned.
    val onContinueClickLocal = remember(focusManager, onContinueClick, state) {
        {
            focusManager.clearFocus()
            onContinueClick(state.qrCode)
        }
    }

    // The code and its validity are written into state first, and that order matters because
    // onContinueClickLocal reads state.qrCode, so a valid QR_SCAN result is already stored when it
    // is submitted. A CODE_INPUT value or an invalid scan only changes the state. For example, a
    // typed valid code still waits for the Continue button.
    val updateQRCodeValue = remember(state, isQrCodeValid, onScannedQrCode, onContinueClickLocal) {
        { code: String, insertionMethod: FragranceInsertionMethod ->
            state.updateCode(code, isQrCodeValid(code), insertionMethod)
            if (insertionMethod == FragranceInsertionMethod.QR_SCAN && isQrCodeValid(code)) {
                onScannedQrCode()
                onContinueClickLocal()
            }
        }
    }

    // Drives the CameraPermissionResolver below; both the granted and the denied outcome set it
    // back to false, which takes the resolver out of composition.
    var checkCameraPermissionFor by remember { mutableStateOf(false) }

    // Close wins over back: invoke returns Unit, not null, so the elvis branch runs only when
    // onCloseClickLocal is null, and then the back wrapper is used.
    BackHandler {
        onCloseClickLocal?.invoke() ?: onBackClickLocal?.invoke()
    }

    // Padding by the IME insets shrinks the layout while the keyboard is open, so the bottom body
    // stays above it.
    val modifier = Modifier
        .fillMaxSize()
        .background(PuraTheme.colors.onBackground)
        .windowInsetsPadding(WindowInsets.ime)

    ConstraintLayout(
        modifier = modifier,
    ) {
        // progress is used only by the Loading branch and the other three references only by the
        // scanner branch; each one constrains a single child.
        val (progress, content, header, body) = createRefs()

        // Loading shows only the centered spinner, with no camera, header or body; every other
        // state shows the scanner layout.
        when (uiState) {
            is ScanFragranceUiState.Loading -> {
                ProgressPlaceholder(
                    modifier = Modifier.constrainAs(progress) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                )
            }

            else -> {
                // The camera area fills from the top down to the top of the body, so the body
                // keeps its own height and the camera takes the rest. The header is composed after
                // it and draws on top.
                // The camera view asks for no permission itself (it offers the app settings when the camera is denied).
                QRCodeScannerCameraView(
                    onNewQrCodeValue = { newQrCode -> updateQRCodeValue(newQrCode, FragranceInsertionMethod.QR_SCAN) },
                    modifier = Modifier.constrainAs(content) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(body.top)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    },
                )
                // Header Navigation
                TopNavigationTransparentBar(
                    modifier = Modifier
                        .constrainAs(header) {
                            // Only the top and the sides are linked, so the bar keeps its own
                            // height; the status bar padding pushes its buttons below the system
                            // bar while the camera stays behind it.
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }
                        .padding(top = getStatusBarHeight()),
                    onCloseButtonClicked = onCloseClickLocal,
                    onBackButtonClicked = onBackClickLocal,
                )

                // Typed text reaches updateQRCodeValue tagged CODE_INPUT, while camera values
                // arrive tagged QR_SCAN, so only camera values can trigger the automatic continue.
                ScanFragranceCodeBody(
                    state = state,
                    onContinueClick = onContinueClickLocal,
                    onNewValue = updateQRCodeValue,
                    modifier = Modifier.constrainAs(body) {
                        top.linkTo(content.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                    },
                )
            }
        }

        when {
            checkCameraPermissionFor -> {
                CameraPermissionResolver(
                    onPermissionsGranted = { checkCameraPermissionFor = false },
                    onPermissionsDenied = { checkCameraPermissionFor = false },
                )
            }
        }

        // Shown over either branch, Loading included. For an Error state the dialog shows its
        // errorCode and retry resubmits the current code; for any other state that passes the
        // check the code shown is 0 and retry reloads the data instead.
        if (UiStateChecks.shouldShowErrorDialog(uiState)) {
            val errorCode: Int
            val onRetry: () -> Unit
            if (uiState is ScanFragranceUiState.Error) {
                errorCode = uiState.errorCode
                onRetry = onContinueClickLocal
            } else {
                onRetry = onReloadData
                errorCode = 0
            }
            // The tertiary action resets the UI state; contact support is passed through
            // unchanged.
            GenericErrorCodeDialog(
                errorCode = errorCode.toString(),
                onTryAgainClicked = onRetry,
                onContactSupportClicked = onContactSupportClick,
                onDialogTertiaryAction = onResetUiState,
            )
        }
    }
}

/**
 * Bottom sheet of the scanner: a scrollable column inside a box whose height is capped at 65% of
 * getScreenHeight(). For example, a value of 800 gives a maximum of 520 dp, and taller content
 * scrolls inside the box.
 */
@Composable
internal fun ScanFragranceCodeBody(
    state: ScannerState,
    onContinueClick: () -> Unit,
    onNewValue: (String, FragranceInsertionMethod) -> Unit,
    modifier: Modifier,
) {
    Box(
        modifier = modifier
            .heightIn(
                min = PuraTheme.globalDimens.paddingNone,
                max = Dp(getScreenHeight() * 0.65f),
            )
            .clip(
                RoundedCornerShape(
                    topStart = PuraTheme.globalDimens.cornerRadiusXXXlarge,
                    topEnd = PuraTheme.globalDimens.cornerRadiusXXXlarge,
                ),
            )
            .background(PuraTheme.colors.surface),
    ) {
        // The scroll offset is remembered, so it survives recomposition but starts at the top
        // again whenever the body re-enters composition.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.scan_fragrance_qr_code_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = PuraTheme.globalDimens.padding32),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.headerSmall,
            )
            Text(
                text = stringResource(R.string.scan_fragrance_qr_code_description),
                modifier = Modifier
                    .padding(top = PuraTheme.globalDimens.paddingSmall)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body,
            )
            // Edits go to onNewValue tagged CODE_INPUT, so they update the code and validity in
            // state but never submit on their own.
            QRCodeValueTextField(
                Modifier.padding(top = PuraTheme.globalDimens.paddingLarge),
                state.qrCode,
                state.isValid,
                { onNewValue(it, FragranceInsertionMethod.CODE_INPUT) },
                onContinueClick,
            )
            // Read outside the semantics block because stringResource is composable and cannot be
            // called inside that lambda.
            val continueDescription = stringResource(R.string.cd_global_btn_continue)
            // The button is enabled once at least three valid characters were entered
            FilledButton(
                onClick = onContinueClick,
                modifier = Modifier
                    .semantics { contentDescription = continueDescription }
                    .padding(
                        top = PuraTheme.globalDimens.padding32,
                        bottom = PuraTheme.globalDimens.padding80,
                    ),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                enabled = state.qrCode.length >= 3 && state.isValid,
            ) {
                Text(text = stringResource(R.string.global_btn_continue))
            }
        }
    }
}
