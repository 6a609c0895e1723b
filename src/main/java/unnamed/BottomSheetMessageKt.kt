/*
 * Shows view-model messages to the user: toasts go straight out, while info, titled and REST-error
 * events are copied into local state and drawn in one dismissible bottom sheet.
 * showViewModelMessageHandler collects four view-model flows, turns each fresh event into a "has"
 * flag, and a keyed effect consumes the content into the shared text fields. Once visible is set,
 * the host and sheet are composed and a later effect calls show(). dismissSheet hides the sheet
 * and clears the flags and texts. showInfoMessageSheet lays out the title, message and buttons for
 * every sheet variant.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.baseui.R
import kotlinx.coroutines.launch
import com.daldevio.base.R as BaseR

@Composable
fun showViewModelMessageHandler(viewModel: BaseViewModel) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val toastEvent by viewModel.toastMessage.collectAsState()

    // Keyed on the event object, so the effect restarts only when a new event arrives; the
    // hasBeenHandled check skips an event already marked as handled, so the same event is not
    // toasted twice.
    LaunchedEffect(toastEvent) {
        if (toastEvent != null && !toastEvent!!.hasBeenHandled) {
            toastEvent?.getContentIfNotHandled()?.let { text ->
                Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            }
        }
    }

    val infoMessageEvent by viewModel.infoMessage.collectAsState()
    val titledMessageEvent by viewModel.titledMessage.collectAsState()
    val restErrorEvent by viewModel.restErrorInfo.collectAsState()
    var visible by remember { mutableStateOf(false) }
    // Keyed on the event, so each new event object recomputes the flag, and a flag cleared by
    // dismissSheet comes back only when a different event is emitted.
    var hasInfoMessage by remember(infoMessageEvent) {
        mutableStateOf(infoMessageEvent != null && !infoMessageEvent!!.hasBeenHandled)
    }
    var hasTitledMessage by remember(titledMessageEvent) {
        mutableStateOf(titledMessageEvent != null && !titledMessageEvent!!.hasBeenHandled)
    }
    var hasRestError by remember(restErrorEvent) {
        mutableStateOf(restErrorEvent != null && !restErrorEvent!!.hasBeenHandled)
    }
    var offlineMessage by remember { mutableStateOf<String?>(null) }
    var messageText by remember { mutableStateOf<String?>(null) }
    var infoData by remember { mutableStateOf<BottomSheetInfoMessageData?>(null) }
    var titleText by remember { mutableStateOf<String?>(null) }
    var errorTitleRes by remember { mutableStateOf<Int?>(null) }
    var secondaryText by remember { mutableStateOf<String?>(null) }
    // Starts Hidden; the sheet is opened only by the show() effect near the end.
    val sheetState = rememberAppSheetState(AppSheetValue.Hidden, true, true)

    // Copies the pending event into the sheet state and opens the sheet
    LaunchedEffect(hasInfoMessage, hasTitledMessage, hasRestError) {
        if (hasInfoMessage) {
            infoMessageEvent?.getContentIfNotHandled()?.let { data ->
                visible = true
                infoData = data
                messageText = data.message
            }
        }
        if (hasTitledMessage) {
            // The null pair keeps the destructuring valid when no content is returned; only a
            // non-null message opens the sheet, while the title may stay null.
            val (newTitle, newMessage) = titledMessageEvent?.getContentIfNotHandled() ?: Pair<String?, String?>(null, null)
            if (newMessage != null) {
                visible = true
                messageText = newMessage
                titleText = newTitle
            }
        }
        if (hasRestError) {
            // The fallback has an empty message, so the length check below fails and nothing is
            // shown when no content is returned.
            val (titleRes, newMessage, details) = restErrorEvent?.getContentIfNotHandled()
                ?: RestErrorDialogInfo(null, "", null)
            if (newMessage.length > 0) {
                visible = true
                messageText = newMessage
                errorTitleRes = titleRes
                secondaryText = details
            }
        }
    }

    // Launches its own coroutine and returns its Job without joining it, so dismissSheet clears
    // state right after starting the hide rather than after it finishes.
    val hideSheet = { scope.launch { sheetState.hide() } }
    // infoData and errorTitleRes are not reset here; each branch of the effect above rewrites the
    // fields it shows before the sheet opens again.
    val dismissSheet: () -> Unit = {
        scope.launch {
            hideSheet()
            offlineMessage = null
            hasTitledMessage = false
            hasRestError = false
            visible = false
            hasInfoMessage = false
            messageText = null
            titleText = null
            secondaryText = null
        }
    }

    // The host and sheet exist in composition only while visible is true; setting it false in
    // dismissSheet removes them.
    if (visible) {
        BottomSheetHost(onDismissRequest = dismissSheet) {
            val unknownErrorMessage = stringResource(R.string.unknown_error_message)
            AppBottomSheet(
                content = {
                    if (hasInfoMessage && messageText != null) {
                        // Prefers the message from the info data, then the copied text, then "--".
                        val displayMessage = infoData?.message ?: messageText ?: "--"
                        val infoTitle = infoData?.title
                        // Without a custom label the button falls back to the shared OK string,
                        // not the "got it" default of showInfoMessageSheet.
                        val buttonLabel = infoData?.button ?: stringResource(BaseR.string.global_ok)
                        val doNotDisplayButton = infoData?.doNotDisplayButton ?: false
                        val infoIcon = infoData?.icon
                        showInfoMessageSheet(
                            message = displayMessage,
                            onConfirmationClick = dismissSheet,
                            title = infoTitle,
                            buttonText = buttonLabel,
                            doNotDisplayButton = doNotDisplayButton,
                            iconId = infoIcon
                        )
                    }
                    if (hasTitledMessage && messageText != null) {
                        showInfoMessageSheet(
                            message = messageText ?: unknownErrorMessage,
                            onConfirmationClick = dismissSheet,
                            title = titleText
                        )
                    }
                    if (hasRestError && messageText != null) {
                        // Resolved inside composition because stringResource is composable; a null
                        // resource id leaves the sheet untitled.
                        val errorTitle = errorTitleRes?.let { stringResource(it) }
                        // The cancel callback copies the details text into offlineMessage, which
                        // composes the troubleshoot sheet below while this error content stays
                        // shown, since hasRestError is still true.
                        showInfoMessageSheet(
                            message = messageText ?: unknownErrorMessage,
                            onConfirmationClick = dismissSheet,
                            onDismiss = { offlineMessage = secondaryText },
                            title = errorTitle,
                            secondaryText = secondaryText
                        )
                    }
                    offlineMessage?.let { troubleshootMessage ->
                        OfflineTroubleshootSheet(
                            troubleshootMessage,
                            dismissSheet,
                            "SampleAndroidApp/v2/3.11.9 (0)",
                            stringResource(R.string.title_offline_troubleshoot)
                        )
                    }
                },
                sheetState = sheetState,
                onDismissRequest = dismissSheet,
                isDismissible = true,
                skipPartiallyExpanded = true,
                dragHandle = {}
            )
        }
        // Waits until the sheet is in composition before calling show(), so the sheet animates up
        // from its Hidden start.
        LaunchedEffect(visible) {
            if (visible) {
                sheetState.show()
            }
        }
    }
}

/**
 * Builds a centred sheet body. A title row, with an optional icon before it, appears only when
 * title is non-null, otherwise a spacer takes its place. The confirm button is dropped when
 * doNotDisplayButton is true. buttonText defaults to the "got it" string and is read during
 * composition.
 */
@Composable
fun showInfoMessageSheet(
    message: String,
    onConfirmationClick: () -> Unit,
    onDismiss: (() -> Unit)? = null,
    title: String? = null,
    secondaryText: String? = null,
    buttonText: String? = stringResource(BaseR.string.global_got_it),
    doNotDisplayButton: Boolean = false,
    iconId: Int? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.background)
            .padding(horizontal = AppTheme.dimens.horizontalPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (title != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppTheme.dimens.itemSpacing),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is drawn only inside the title row, so an iconId passed without a title
                // is ignored.
                iconId?.let { icon ->
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = stringResource(R.string.cd_global_bg_image),
                        modifier = Modifier.padding(end = AppTheme.dimens.contentSpacing)
                    )
                }
                Text(
                    text = title,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.title
                )
            }
        } else {
            Spacer(Modifier.height(AppTheme.dimens.contentSpacing))
        }
        Text(
            text = message,
            modifier = Modifier
                .padding(vertical = AppTheme.dimens.contentSpacing)
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )
        Spacer(Modifier.height(AppTheme.dimens.horizontalPadding))
        if (!doNotDisplayButton) {
            FilledButton(
                onClick = onConfirmationClick,
                modifier = Modifier.fillMaxWidth(),
                height = AppTheme.dimens.buttonHeight
            ) {
                ButtonText(buttonText)
            }
        }
        // The cancel button needs both a non-empty secondaryText and an onDismiss callback; in the
        // handler above only the REST-error variant passes both.
        if (secondaryText != null && secondaryText.isNotEmpty() && onDismiss != null) {
            Spacer(Modifier.height(AppTheme.dimens.itemSpacing))
            SecondaryButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                height = AppTheme.dimens.buttonHeight
            ) {
                ButtonText(stringResource(BaseR.string.global_cancel))
            }
        }
        // Bottom spacing is added in every variant, so the sheet ends with the same gap whether or
        // not any button is shown.
        Spacer(Modifier.height(AppTheme.dimens.bottomSpacing))
    }
}
