/*
 * Turns one-shot message events from a BaseViewModel into UI. Toast events become a long Toast.
 * Info, dialog and REST-error events are copied into local state and shown in a modal bottom sheet
 * inside a full-screen dialog. Each observed event keys a remembered show flag, and a
 * LaunchedEffect then moves the event's content into shared state (message, title, titleResId,
 * extraUrl, infoSheetData) and sets isSomeMessageAvailable, which composes the dialog and calls
 * the sheet's show(). onDismiss hides the sheet and clears flags and text so the dialog leaves
 * composition. InfoMessageBottomSheet is the stateless layout used for every sheet body and both
 * previews.
 */
package com.daldevio.baseui.utility

import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.PuraFullScreenDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.launch
import com.daldevio.base.R

/**
 * Hosts the message UI for one view model. hideSheetOnBackPress is passed to the sheet state and
 * dismissOnClickOutside to the sheet layout, so callers can make the sheet harder to close.
 */
@Composable
fun ViewModelBottomSheetMessageHandler(
    viewModel: BaseViewModel,
    hideSheetOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
) {
    // This scope outlives single recompositions and is used to run the suspending hide() from
    // plain click callbacks.
    val coroutineScope = rememberCoroutineScope()

    //toast message
    val context = LocalContext.current
    // Starts as null until the LiveData emits, so every check below must handle a missing event.
    val toastMessageEvent by viewModel.toastMessage.observeAsState(null)
    // Keyed on the event object, so a new emission re-runs the effect but a plain recomposition
    // does not.
    LaunchedEffect(toastMessageEvent) {
        if (toastMessageEvent != null && !toastMessageEvent!!.hasBeenHandled) {
            // The Toast is shown only if contentIfNotHandled yields a non-null value. The
            // hasBeenHandled check above skips events that are already marked handled.
            toastMessageEvent?.contentIfNotHandled?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
        }
    }

    //info message
    val infoMessage by viewModel.infoMessage.observeAsState(null)

    //dialog message
    val titleAndMessageInfoEvent by viewModel.dialogMessage.observeAsState(null)

    //rest error message
    val restErrorDialogInfoEvent by viewModel.restErrorDialogInfo.observeAsState(null)

    //common
    var isSomeMessageAvailable by remember { mutableStateOf(false) }
    // The remember key resets this flag each time a new infoMessage object arrives. This lets a
    // later event open the sheet again after onDismiss set the flag to false.
    var showInfoMessage by remember(infoMessage) {
        mutableStateOf(infoMessage != null && !infoMessage!!.hasBeenHandled)
    }
    // Same pattern for title-and-message dialogs: true only for a present event whose
    // hasBeenHandled is false.
    var showOkDialog by remember(titleAndMessageInfoEvent) {
        mutableStateOf(titleAndMessageInfoEvent != null && !titleAndMessageInfoEvent!!.hasBeenHandled)
    }
    // Same pattern for REST errors. Its true state is what makes the sheet show the error body
    // with an optional secondary button.
    var showRestErrorDialog by remember(restErrorDialogInfoEvent) {
        mutableStateOf(restErrorDialogInfoEvent != null && !restErrorDialogInfoEvent!!.hasBeenHandled)
    }
    // Holds the URL for InAppWebView. It stays null until the REST error's secondary button copies
    // extraUrl into it, and that triggers the web view below.
    var morInfoUrl by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // Holds the full info payload so the sheet can read its button text, icon, primary and
    // secondary callbacks, and its flag for hiding the button.
    var infoSheetData by remember { mutableStateOf<BottomSheetInfoMessageData?>(null) }
    var title by remember { mutableStateOf<String?>(null) }
    // Stores a string resource id rather than text, because stringResource can only be resolved
    // inside composition (see the sheet content).
    var titleResId by remember { mutableStateOf<Int?>(null) }
    var extraUrl by remember { mutableStateOf<String?>(null) }

    // Starts Hidden. It is only moved to shown by the LaunchedEffect that runs once the dialog is
    // composed.
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        hideSheetOnBackPress
    )

    // The blocks run in a fixed order and write the same message variable. When more than one flag
    // is true in a pass, the REST error's message is the one left in message.
    LaunchedEffect(showInfoMessage, showOkDialog, showRestErrorDialog) {
        if (showInfoMessage) {
            // isSomeMessageAvailable is set only when contentIfNotHandled returns data, so a flag
            // set for an already-consumed event opens nothing.
            infoMessage?.contentIfNotHandled?.let { infoMessageData ->
                isSomeMessageAvailable = true
                infoSheetData = infoMessageData
                message = infoMessageData.message
            }
        }
        if (showOkDialog) {
            // A missing event falls back to Pair(null, null). The null dialogMessage then keeps
            // this branch from setting any state.
            val (dialogTitle, dialogMessage) = titleAndMessageInfoEvent?.contentIfNotHandled ?: Pair(null, null)
            if (dialogMessage != null) {
                isSomeMessageAvailable = true
                message = dialogMessage
                title = dialogTitle
            }
        }
        if (showRestErrorDialog) {
            // The fallback object carries an empty message, so the isNotEmpty check below turns a
            // missing event into a no-op. A real error with message "" is ignored in the same way.
            val (errorTitleResId, errorMessage, errorExtraUrl) = restErrorDialogInfoEvent?.contentIfNotHandled
                ?: RestErrorDialogInfo(null, "", null)
            if (errorMessage.isNotEmpty()) {
                isSomeMessageAvailable = true
                message = errorMessage
                titleResId = errorTitleResId
                extraUrl = errorExtraUrl
            }
        }
    }

    // hide() suspends while the sheet animates, so it must run inside a coroutine.
    val hideBottomSheet = { coroutineScope.launch { bottomSheetState.hide() } }

    // Resetting the show flags and isSomeMessageAvailable removes the dialog from composition.
    // Clearing morInfoUrl also closes an open web view.
    val onDismiss: () -> Unit = {
        coroutineScope.launch {
            hideBottomSheet.invoke()
            morInfoUrl = null
            showOkDialog = false
            showRestErrorDialog = false
            isSomeMessageAvailable = false
            showInfoMessage = false

            message = null
            title = null
            extraUrl = null
        }
    }

    // The dialog and sheet exist only while this is true. onDismiss sets it back to false.
    if (isSomeMessageAvailable) {
        PuraFullScreenDialog(onDismiss) {
            // Read once here so each sheet body can fall back to it if message is null.
            val errorText = stringResource(R.string.unknown_error_message)
            ModalBottomSheetLayout(
                sheetContent = {
                    if (showInfoMessage && message != null) {
                        // Text precedence: for example, infoSheetData.message "A" wins over
                        // message "B", and "--" is used only when both are null. The confirm
                        // action dismisses first and then runs the payload's primary callback.
                        InfoMessageBottomSheet(
                            message = infoSheetData?.message ?: message ?: "--",
                            title = infoSheetData?.title,
                            primaryButtonText = infoSheetData?.button
                                ?: stringResource(R.string.global_ok),
                            doNotDisplayButton = infoSheetData?.doNotDisplayButton ?: false,
                            iconResId = infoSheetData?.icon,
                            onSecondaryClick = infoSheetData?.onSecondaryButtonClicked,
                            onConfirmationClick = {
                                onDismiss()
                                infoSheetData?.onPrimaryButtonClicked?.invoke()
                            }
                        )
                    }
                    if (showOkDialog && message != null) {
                        // Shows the dialog's title with the single default primary button.
                        // Confirming only dismisses.
                        InfoMessageBottomSheet(
                            message = message ?: errorText,
                            onConfirmationClick = onDismiss,
                            title = title,
                        )
                    }
                    if (showRestErrorDialog && message != null) {
                        // A null titleResId gives a null title, and InfoMessageBottomSheet then
                        // draws a small spacer instead of the title row.
                        val restErrorTitle = titleResId?.let {
                            stringResource(it)
                        }
                        // The secondary button text is set only when extraUrl is non-empty. For
                        // example, extraUrl "" gives null text, and InfoMessageBottomSheet then
                        // omits the button even though onSecondaryClick is given.
                        InfoMessageBottomSheet(
                            message = message ?: errorText,
                            onConfirmationClick = onDismiss,
                            title = restErrorTitle,
                            secondaryButtonText = extraUrl?.takeIf { it.isNotEmpty() }
                                ?.let { stringResource(R.string.title_offline_troubleshoot) },
                            // opens the extra URL in the in-app web view below
                            onSecondaryClick = { morInfoUrl = extraUrl },
                        )
                    }
                    morInfoUrl?.let { url ->
                        InAppWebView(
                            url,
                            onDismiss,
                            WebViewConfig.customUserAgent,
                            stringResource(R.string.title_offline_troubleshoot),
                        )
                    }
                },
                sheetState = bottomSheetState,
                onDismiss = onDismiss,
                sheetGesturesEnabled = true,
                dismissOnClickOutside = dismissOnClickOutside,
            ) {}
        }
        // Runs after the dialog enters composition, so show() animates a sheet that already
        // exists. It is keyed on the flag, so it starts again each time the flag turns true.
        LaunchedEffect(isSomeMessageAvailable) {
            if (isSomeMessageAvailable) {
                bottomSheetState.show()
            }
        }
    }
}

/**
 * Preview of the sheet with a title, a primary button and a secondary button.
 */
@Preview
@Composable
fun InfoBottomSheetPreview() {
    PuraTheme {
        InfoMessageBottomSheet(
            message = "Lorem ipsum dolor sit amet",
            primaryButtonText = "Got it",
            onConfirmationClick = {},
            onSecondaryClick = {},
            title = "Bottom sheet title",
            secondaryButtonText = "Secondary button",
        )
    }
}

/**
 * Renders the same arguments as InfoBottomSheetPreview.
 */
@Preview
@Composable
fun InfoBottomSheetErrorPreview() {
    PuraTheme {
        InfoMessageBottomSheet(
            message = "Lorem ipsum dolor sit amet",
            primaryButtonText = "Got it",
            onConfirmationClick = {},
            onSecondaryClick = {},
            title = "Bottom sheet title",
            secondaryButtonText = "Secondary button",
        )
    }
}

/**
 * Stateless layout: optional title row with icon, message, optional filled primary button, and
 * optional outlined secondary button. All click behaviour comes from the caller. The default
 * primaryButtonText is resolved in composition, because stringResource is composable.
 */
@Composable
fun InfoMessageBottomSheet(
    modifier: Modifier = Modifier,
    message: String,
    onConfirmationClick: () -> Unit,
    onSecondaryClick: (() -> Unit)? = null,
    title: String? = null,
    secondaryButtonText: String? = null,
    primaryButtonText: String = stringResource(R.string.global_got_it),
    doNotDisplayButton: Boolean = false,
    @DrawableRes iconResId: Int? = null
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(PuraTheme.colors.background)
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is drawn only inside the title row, so iconResId has no effect when title is
        // null.
        if (title != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = PuraTheme.globalDimens.paddingNormal),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                iconResId?.let {
                    Icon(
                        painter = painterResource(id = it),
                        contentDescription = stringResource(R.string.cd_global_bg_image),
                        modifier = Modifier.padding(end = PuraTheme.globalDimens.paddingSmall)
                    )
                }
                Text(
                    text = title,
                    style = PuraTheme.typography.bodyXLarge,
                    textAlign = TextAlign.Start
                )
            }
        } else Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // The message always renders, and is aligned to the start and padded vertically.
        Text(
            text = message,
            modifier = Modifier
                .padding(vertical = PuraTheme.globalDimens.paddingSmall)
                .fillMaxWidth(),
            style = PuraTheme.typography.bodySmall,
            textAlign = TextAlign.Start
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        // When doNotDisplayButton is true, onConfirmationClick is unreachable from this layout.
        if (!doNotDisplayButton) {
            FilledButton(
                onClick = onConfirmationClick,
                modifier = Modifier.fillMaxWidth(),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
            ) {
                ButtonText(primaryButtonText)
            }
        }
        // Both the text and the callback must be present. A null or empty text, or a null
        // callback, hides the button and its spacer.
        if (!secondaryButtonText.isNullOrEmpty() && onSecondaryClick != null) {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
            OutlinedButton(
                onClick = onSecondaryClick,
                modifier = Modifier.fillMaxWidth(),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
            ) {
                ButtonText(secondaryButtonText)
            }
        }
        // Bottom spacing so the last button does not sit on the sheet's edge.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXlarge))
    }
}
