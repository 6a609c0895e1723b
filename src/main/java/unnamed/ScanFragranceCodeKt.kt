/*
 * Builds a fragrance-code entry screen: a camera QR scanner on top and a bottom sheet below where
 * the code can also be typed. ScanFragranceCodeContent owns the callbacks and passes them down to
 * ScanFragranceCodeBody. Scanned and typed codes both go through one handler, which writes the
 * code and its validity into the shared ScanFragranceCodeState. Only a valid scan continues on its
 * own; typed codes wait for Done or the button. While loading, only a progress placeholder is laid
 * out, and error states add a retry view on top.
 */
package unnamed

import androidx.activity.compose.BackHandler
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.R
import com.daldevio.base.analytics.FragranceInsertionMethod

@Composable
fun ScanFragranceCodeBody(
    state: ScanFragranceCodeState,
    onContinueClick: () -> Unit,
    onNewValue: (String, FragranceInsertionMethod) -> Unit,
    modifier: Modifier,
) = AppTheme.run {
    // The sheet is at least sizeLarge tall and at most 65% of the screen height, so on an 800dp
    // screen it stops at 520dp and the scanner above always keeps some room.
    Box(
        modifier = modifier
            .heightIn(min = dimens.sizeLarge, max = (screenHeightDp() * 0.65f).dp)
            .clip(RoundedCornerShape(topStart = dimens.cornerRadius, topEnd = dimens.cornerRadius))
            .background(colors.surface),
    ) {
        // Scrolling lets the title, description, field and button stay reachable when they exceed
        // the sheet's maximum height.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = dimens.contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            SheetHandle(
                modifier = Modifier.padding(top = dimens.sectionSpacing, bottom = dimens.itemSpacing),
            )
            Text(
                text = stringResource(id = R.string.scan_fragrance_qr_code_title),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = typography.title,
            )
            Text(
                text = stringResource(id = R.string.scan_fragrance_qr_code_description),
                modifier = Modifier
                    .padding(top = dimens.sectionSpacing)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = typography.body,
            )
            // Typed input is tagged CODE_INPUT, so onQrScanned only updates state and never
            // continues on its own; the user must press Done or the button.
            QRCodeValueTextField(
                modifier = Modifier.padding(top = dimens.contentPadding),
                value = state.code,
                isError = !state.isCodeValid,
                onValueChange = { onNewValue(it, FragranceInsertionMethod.CODE_INPUT) },
                onKeyboardDone = onContinueClick,
            )
            val continueDescription = stringResource(id = MiniStrings.cd_global_btn_continue)
            // Enabled only when the code has at least three characters and was judged valid, so a
            // valid two-character code still leaves the button disabled.
            FilledButton(
                onClick = onContinueClick,
                modifier = Modifier
                    .semantics { contentDescription = continueDescription }
                    .padding(top = dimens.itemSpacing, bottom = dimens.bottomSpacing),
                height = dimens.sizeLarge,
                enabled = state.code.length >= 3 && state.isCodeValid,
            ) {
            }
        }
    }
}

@Composable
fun ScanFragranceCodeContent(
    uiState: ScanFragranceUiState,
    onContinueClick: (String) -> Unit,
    isQrCodeValid: (String) -> Boolean,
    onScannedQrCode: () -> Unit,
    onReloadData: () -> Unit,
    onContactSupportClick: () -> Unit,
    onResetUiState: () -> Unit,
    state: ScanFragranceCodeState = ScanFragranceStateProvider.provide(),
    onDismiss: (() -> Unit)? = null,
    onSubmit: (() -> Unit)? = null,
) {
    // This is the focus manager; clearing it drops focus from the code text field.
    val scannerState = LocalFocusManager.current
    // Resets the shared state on leaving, so the next visit starts without the old code.
    val closeScanner = {
        scannerState.clearFocus()
        state.reset()
    }
    // Stays null when the matching callback is absent, which hides that top-bar action and lets
    // the back handler fall through to the other one.
    val dismissAction = onDismiss?.let { { closeScanner(); it() } }
    val submitAction = onSubmit?.let { { closeScanner(); it() } }
    // Unlike closeScanner, this keeps the state and hands the current code to onContinueClick.
    val dismissAndReport = {
        scannerState.clearFocus()
        onContinueClick(state.code)
    }
    // The validity is stored in state for both input methods, but only a valid QR_SCAN calls
    // onScannedQrCode and then continues.
    val onQrScanned: (String, FragranceInsertionMethod) -> Unit = { code, insertionMethod ->
        state.updateCode(code, isQrCodeValid(code), insertionMethod)
        if (insertionMethod == FragranceInsertionMethod.QR_SCAN && isQrCodeValid(code)) {
            onScannedQrCode()
            dismissAndReport()
        }
    }
    // Remembered so the camera-error dialog flag survives recomposition.
    val showErrorDialog = remember { mutableStateOf(false) }
    // Back prefers dismiss over submit; if neither callback was given, the back press is consumed
    // and nothing happens.
    BackHandler {
        if (dismissAction != null) {
            dismissAction()
        } else {
            submitAction?.invoke()
        }
    }
    ConstraintLayout(modifier = Modifier
        .fillMaxSize()
        .background(color = AppTheme.colors.background)) {
        val (loading, qrCodeScanner, topBar, qrCodeBody) = createRefs()
        when (uiState) {
            is ScanFragranceUiState.LoadingState -> ProgressPlaceholder(
                modifier = Modifier.constrainAs(loading) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            )

            else -> {
                // Linked from the parent top down to the body's top, with fill-to-constraints
                // sizing, so the camera takes whatever height the sheet leaves.
                QrCodeScanner(
                    onQrCodeScanned = { newQrCode -> onQrScanned(newQrCode, FragranceInsertionMethod.QR_SCAN) },
                    onError = { showErrorDialog.value = true },
                    modifier = Modifier.constrainAs(qrCodeScanner) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(qrCodeBody.top)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    },
                )
                // Declared after the scanner, so it is drawn over the camera preview.
                TopNavigationBar(
                    modifier = Modifier.constrainAs(topBar) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                    onBackClick = dismissAction,
                    onCloseClick = submitAction,
                )
                ScanFragranceCodeBody(
                    state = state,
                    onContinueClick = dismissAndReport,
                    onNewValue = onQrScanned,
                    modifier = Modifier.constrainAs(qrCodeBody) {
                        top.linkTo(qrCodeScanner.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                    },
                )
            }
        }
        // The camera-error dialog can appear in any UI state, including loading.
        if (showErrorDialog.value) {
            AppErrorDialog(
                onDismissRequest = { showErrorDialog.value = false },
                onConfirmClick = { showErrorDialog.value = false },
            )
        }
        if (uiState.hasError()) {
            val errorCode: Int
            val onRetryClick: () -> Unit
            // Only ErrorState carries a code; other errors fall back to reloading the data
            if (uiState is ScanFragranceUiState.ErrorState) {
                errorCode = uiState.errorCode
                // For ErrorState, retry submits the current code again instead of reloading.
                onRetryClick = dismissAndReport
            } else {
                onRetryClick = onReloadData
                // Other error states show 0 as their code.
                errorCode = 0
            }
            // The error view shows only the numeric code as text.
            TextComposable(
                text = errorCode.toString(),
                onReloadData = onRetryClick,
                onContactSupportClick = onContactSupportClick,
                onResetUiState = onResetUiState,
            )
        }
    }
}
