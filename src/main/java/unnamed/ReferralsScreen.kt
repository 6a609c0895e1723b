/*
 * Builds the refer-a-friend screen in Compose. The body (loading, content or error) is picked from
 * a LoadingState, and a confirmation or error dialog is picked from the separate ReferralUiState
 * of the send request. The content body stacks a cream header, a description, an email input that
 * turns typed addresses into removable chips, and the send and share buttons. They sit inside a
 * custom layout that fixes the header's height once, from the space the rest of the column leaves,
 * and the header then shrinks its own text until it fits that height. The typed text and chip list
 * live in the content composable and flow down to the chip field as plain values, while edits come
 * back up through callbacks, one of which returns whether a chip was made.
 */
package unnamed

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.PuraDialogBox
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * Error body for a failed load. The inner column takes weight 1f, so the message sits centred in
 * the leftover space and the retry button is pushed to the bottom edge.
 */
@Composable
internal fun ReferralsErrorState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier
            .padding(PuraTheme.globalDimens.paddingMedium)
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Image(
                painter = painterResource(R.drawable.ic_warning_outlined),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.past_referrals_empty_image_size)),
                colorFilter = ColorFilter.tint(PuraTheme.colors.onSurface)
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingXlarge))
            Text(
                text = stringResource(R.string.error_something_went_wrong),
                style = PuraTheme.typography.headerSmall
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
            Text(
                text = stringResource(R.string.fragment_refer_friend_referrals_error_no_referral_link),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body.copy(
                    color = PuraTheme.colors.textSecondary
                )
            )
        }
        // Calls onRetry directly; what reloading does, and when the state leaves ERROR, is up to
        // the caller.
        FilledButton(
            onClick = onRetry,
            modifier = Modifier.padding(
                bottom = PuraTheme.globalDimens.paddingMedium
            ),
            horizontalPadding = PuraTheme.globalDimens.paddingLarge
        ) {
            Text(stringResource(R.string.retry))
        }
    }
}

/**
 * Header banner whose text starts at the largest allowed size and shrinks by ten percent per
 * layout pass. It stops when the text no longer overflows its height, or when the next step would
 * go under the minimum. The height it must fit comes from ReferralsScreenLayout, which measures
 * this header as its first child with an exact height. Example with max 32sp and min 20sp: 32
 * overflows, then 28.8, 25.92, 23.33 and 20.99; the next step, 18.9, is below 20, so drawing
 * starts at about 20.99sp.
 */
@Composable
internal fun ReferralsHeader() {
    val minSize = fontDimenResource(R.dimen.referrals_header_text_size_min)
    val maxSize = fontDimenResource(R.dimen.referrals_header_text_size_max)

    // Both values are remembered, so shrinking happens once per composition, and the text does not
    // grow back if the header later gets more room.
    var textSize by remember { mutableStateOf(maxSize) }
    // Set to true both when the text fits and when shrinking gives up, so it works as the signal
    // that the size is settled and the text may be drawn.
    var isOverflowing by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .background(colorResource(R.color.cream))
            .fillMaxWidth()
            .padding(
                horizontal = PuraTheme.globalDimens.paddingLarge,
                vertical = PuraTheme.globalDimens.paddingMedium,
            ),
        contentAlignment = Alignment.Center
    ) {
        // Line height is left unspecified so it follows the font size as it shrinks, rather than
        // keeping the theme style's value.
        Text(
            modifier = Modifier
                .drawWithContent {
                    // The header text is hidden until a layout fits, so the larger sizes tried
                    // along the way are never shown. If the text still overflows at the smallest
                    // size allowed, it is drawn at that size anyway.
                    if (isOverflowing) {
                        drawContent()
                    }
                },
            text = stringResource(R.string.fragment_refer_friend_referrals_header),
            style = PuraTheme.typography.headerLarge.copy(
                fontSize = textSize,
                lineHeight = TextUnit.Unspecified
            ),
            // Shrinks the text step by step until it fits, then lets it be drawn
            onTextLayout = { result ->
                if (result.didOverflowHeight) {
                    // Each step multiplies the current size by 0.9. Changing textSize recomposes
                    // and lays the text out again, which calls this callback once more with the
                    // new result.
                    val nextValue = textSize * 0.9f
                    // Steps that would fall below minSize are refused, so the smallest size used
                    // is the last one still at or above it, which may be larger than minSize
                    // itself.
                    if (nextValue >= minSize) {
                        textSize = nextValue
                    } else {
                        isOverflowing = true
                    }
                } else {
                    // No overflow means the current size fits, so drawing is switched on without
                    // changing textSize.
                    isOverflowing = true
                }
            }
        )
    }
}

/**
 * Public entry point. The body is picked from uiState, while the send dialogs are drawn on top of
 * it independently, so a SentState or ErrorState shows its dialog even during loading or the error
 * body. Each dialog stays composed for as long as sendReferralsUiState stays in that state. Both
 * dismiss through onResetSendReferralsUiState, so a dialog only closes once the caller changes the
 * state.
 */
@Composable
fun ReferralsScreen(
    uiState: LoadingState,
    sendReferralsUiState: ReferralUiState,
    onSendReferralsClick: (List<String>) -> Unit,
    onShareLinkClick: () -> Unit,
    onResetSendReferralsUiState: () -> Unit,
    onReloadReferralData: () -> Unit,
    headerMaxSize: Int,
) {
    when (uiState) {
        LoadingState.LOADING ->
            ProgressPlaceholderSmall(
                modifier = Modifier.fillMaxSize(),
            )
        // Leaving CONTENT for LOADING or ERROR removes ReferralsContent from composition, which
        // discards its remembered input text and chips.
        LoadingState.CONTENT ->
            ReferralsContent(
                sendReferralsUiState = sendReferralsUiState,
                onSendReferralsClick = onSendReferralsClick,
                onShareLinkClick = onShareLinkClick,
                headerMaxSize = headerMaxSize,
            )
        LoadingState.ERROR ->
            ReferralsErrorState(
                onReloadReferralData,
                modifier = Modifier.fillMaxSize()
            )
    }
    if (sendReferralsUiState is ReferralUiState.SentState) {
        ConfirmationDialog(onResetSendReferralsUiState)
    }
    // Title and message arrive as string resource ids in the state and are resolved here, so
    // ErrorDialog only receives finished strings.
    if (sendReferralsUiState is ReferralUiState.ErrorState) {
        ErrorDialog(
            title = stringResource(sendReferralsUiState.titleResId),
            message = stringResource(sendReferralsUiState.messageResId),
            onResetSendReferralsUiState
        )
    }
}

/**
 * Column-like layout. Its first child is treated as a background block of fixed height, and the
 * remaining children are stacked below it in order, each at x 0 and measured with the incoming
 * constraints. headerMaxSize is used as a pixel count, alongside the min and max dimensions
 * converted to pixels.
 */
@Composable
private fun ReferralsScreenLayout(
    headerMaxSize: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val minHeight = dimensionResource(R.dimen.referrals_header_background_min)
    val maxHeight = dimensionResource(R.dimen.referrals_header_background_max)

    // Zero means not yet computed. Once set, the value is kept across later measure passes, so the
    // header keeps its height when the content below grows or shrinks, for example as chips wrap
    // onto new lines.
    var headerHeight by remember { mutableIntStateOf(0) }

    // The policy is rebuilt only when the size inputs change; headerHeight lives outside it and is
    // not reset by a rebuild.
    val measurePolicy = remember(headerMaxSize, minHeight, maxHeight) {
        MeasurePolicy { measurables, constraints ->
            val headerElements = measurables.drop(1).map {
                it.measure(constraints)
            }
            if (headerHeight == 0) {
                val actualContentHeight = headerElements.sumOf { it.height }
                // Header height is what remains of headerMaxSize after the other children, clamped
                // to the min and max dimensions. Example with min 200px, max 400px and
                // headerMaxSize 2000: content of 1500 leaves 500, which is cut to 400; content of
                // 1900 leaves 100, which is raised to 200.
                headerHeight = min(
                    max(headerMaxSize - actualContentHeight, minHeight.roundToPx()),
                    maxHeight.roundToPx()
                )
            }
            // Equal min and max heights force the first child to exactly headerHeight, which gives
            // ReferralsHeader a bounded height so its text can detect overflow and shrink.
            val background = measurables.first().measure(
                constraints.copy(
                    minHeight = headerHeight,
                    maxHeight = headerHeight
                )
            )
            val headerContentHeight = headerElements.sumOf { it.height }
            // Total height is the fixed header plus the current content height, and this is what
            // the vertical scroll in ReferralsContent scrolls over; the width is the full maximum
            // width offered.
            layout(constraints.maxWidth, headerContentHeight + headerHeight) {
                background.place(0, 0)
                // Children are placed one after another starting just under the background, with
                // no added spacing; gaps come from the children's own padding and spacers.
                var currentHeight = background.height
                headerElements.forEach { element ->
                    element.place(x = 0, y = currentHeight)
                    currentHeight += element.height
                }
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

// Material 3 implementation
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TextChip(text: String, onDismiss: () -> Unit) {
    // The chip is always marked selected, with the same cream container for both states, and
    // clicking anywhere on it (not only on the close icon) calls onDismiss. The 100 percent corner
    // size gives it fully rounded ends.
    InputChip(
        selected = true,
        onClick = onDismiss,
        label = {
            Text(
                text = text,
                style = PuraTheme.typography.body.copy(
                    color = PuraTheme.colors.textPrimary
                ),
            )
        },
        modifier = Modifier.heightIn(min = dimensionResource(R.dimen.referrals_chip_min_height)),
        trailingIcon = {
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = null
            )
        },
        shape = RoundedCornerShape(100),
        colors = InputChipDefaults.inputChipColors(
            containerColor = colorResource(R.color.cream),
            selectedContainerColor = colorResource(R.color.cream)
        )
    )
}

/**
 * Chip input in which the chips and the text field flow together inside one bordered box, with the
 * border colour following the field's focus. Text edits go to onNewInputValue, which returns true
 * when the edit produced a chip. In that case the field is scrolled back into view, since the new
 * chip pushes it further along the flow. Backspace on an empty field removes the last chip through
 * onRemoveValue.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
internal fun TextFieldWithChips(
    inputValue: String,
    chips: List<String>,
    onNewInputValue: (String) -> Boolean,
    onRemoveValue: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null
) {
    val coroutineScope = rememberCoroutineScope()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // Updated from the inner field's focus events through onFocusChanged.
    var isInputFocused by remember { mutableStateOf(false) }
    val borderColor =
        if (isInputFocused) {
            PuraTheme.colors.button
        } else {
            PuraTheme.colors.divider
        }
    FlowRow(
        modifier = modifier
            .border(
                dimensionResource(R.dimen.referrals_input_stroke_size),
                color = borderColor,
                shape = RoundedCornerShape(
                    dimensionResource(R.dimen.referrals_input_corner_radius)
                )
            )
            .padding(
                start = PuraTheme.globalDimens.paddingSmall,
                top = PuraTheme.globalDimens.paddingSmall,
                end = PuraTheme.globalDimens.paddingSmall
            )
            .animateContentSize(),
        horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall)
    ) {
        // Chips are identified by their text. With duplicate addresses, a dismiss passes that text
        // to onRemoveValue, and the list remove in ReferralsContent drops the first matching
        // entry.
        chips.forEach { chip ->
            TextChip(
                text = chip,
                onDismiss = { onRemoveValue(chip) }
            )
        }
        // Receives only the typed text; the chips are shown by the surrounding FlowRow. When chips
        // is empty, lastOrNull makes backspace on an empty field do nothing.
        InternalTextFieldWithChips(
            value = inputValue,
            onValueChange = {
                if (onNewInputValue(it)) {
                    // bringIntoView suspends, so it runs in the composition-scoped coroutine
                    // scope, and the request is made only when a chip was created.
                    coroutineScope.launch {
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            },
            onRemoveLastValue = { chips.lastOrNull()?.let { onRemoveValue(it) } },
            modifier = Modifier
                .bringIntoViewRequester(bringIntoViewRequester)
                .onFocusChanged { focusState ->
                    isInputFocused = focusState.hasFocus
                },
            label = label
        )
    }
}

/**
 * Success dialog for a sent request; the OK button and a dismiss request from PuraDialogBox both
 * call the same onDismiss.
 */
@Composable
private fun ConfirmationDialog(
    onDismiss: () -> Unit
) {
    PuraDialogBox(
        onDismissRequest = onDismiss
    ) {
        Column(
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingMedium),
            verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingMedium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_done),
                contentDescription = "",
                modifier = Modifier.size(dimensionResource(R.dimen.confirm_icon_size)),
                colorFilter = ColorFilter.tint(PuraTheme.colors.onSurface)
            )
            Text(
                text = stringResource(R.string.fragment_refer_friend_referrals_emails_sent),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body
            )
            OutlinedButton(
                onClick = onDismiss,
                horizontalPadding = PuraTheme.globalDimens.paddingLarge
            ) {
                Text(stringResource(R.string.global_ok))
            }
        }
    }
}

/**
 * Failure dialog for a send request, showing an already-resolved title and message; the single
 * button and a dismiss request both call onDismiss.
 */
@Composable
private fun ErrorDialog(title: String, message: String, onDismiss: () -> Unit) {
    PuraDialogBox(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingMedium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
            Text(
                text = title,
                style = PuraTheme.typography.headerMedium
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingMedium))

            Image(
                painter = painterResource(R.drawable.ic_warning_outlined),
                contentDescription = "",
                modifier = Modifier.size(PuraTheme.globalDimens.mediumIcon),
                colorFilter = ColorFilter.tint(PuraTheme.colors.onSurface)
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))
            Text(
                text = message,
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingXlarge))
            FilledButton(
                onClick = onDismiss,
                horizontalPadding = PuraTheme.globalDimens.paddingLarge
            ) {
                Text(stringResource(R.string.global_got_it))
            }
        }
    }
}

/**
 * Single-line email field built on BasicTextField with the Material text field decoration. The
 * label is handed to the decoration as a placeholder, not as a floating label, and the Material
 * decoration shows a placeholder only while the text is empty. The keyboard Done action clears
 * focus.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun InternalTextFieldWithChips(
    value: String,
    onValueChange: (String) -> Unit,
    onRemoveLastValue: () -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    colors: TextFieldColors = TextFieldDefaults.textFieldColors(),
    contentDescription: String? = null,
) {
    // The same interaction source is given to the field and to its decoration box, so the
    // decoration sees the field's focus and press state.
    val interactionSource = remember { MutableInteractionSource() }
    val focusManager = LocalFocusManager.current
    val textStyle = PuraTheme.typography.body
    // The background uses the colours' enabled value and the cursor their non-error value,
    // matching the enabled = true passed to the decoration.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .semantics {
                // The content description is set only when one is given, so null leaves the
                // field's semantics unchanged.
                if (contentDescription != null) {
                    this.contentDescription = contentDescription
                }
            }
            .background(colors.backgroundColor(true).value, TextFieldDefaults.TextFieldShape)
            .defaultMinSize(
                minWidth = TextFieldDefaults.MinWidth,
                minHeight = TextFieldDefaults.MinHeight
            )
            .fillMaxWidth()
            .onKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.Backspace && value.isEmpty()) {
                    // Fires only on key down of Backspace while the text is already empty. Because
                    // value is the text captured at composition, deleting the last character does
                    // not also remove a chip.
                    onRemoveLastValue()
                }
                // Returning false leaves the event unconsumed, so the text field still handles the
                // key normally.
                false
            },
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
            }
        ),
        singleLine = true,
        maxLines = 1,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colors.cursorColor(false).value),
        decorationBox = { innerTextField ->
            TextFieldDefaults.TextFieldDecorationBox(
                value = value,
                innerTextField = { innerTextField() },
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                label = null,
                placeholder = if (label != null) {
                    { Text(text = label) }
                } else {
                    // Null removes the placeholder; ReferralsContent passes null once at least one
                    // chip exists.
                    null
                },
                colors = colors,
                contentPadding = PaddingValues(
                    top = PuraTheme.globalDimens.paddingLarge
                )
            )
        }
    )
}

/**
 * Holds the typed text and chip list for the screen and wires them to the chip field and the send
 * button. Entered addresses survive recomposition but not this composable leaving composition.
 */
@Composable
private fun ReferralsContent(
    sendReferralsUiState: ReferralUiState,
    onSendReferralsClick: (List<String>) -> Unit,
    onShareLinkClick: () -> Unit,
    headerMaxSize: Int,
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current
    // Text still being typed, not yet turned into a chip.
    var inputValue by remember { mutableStateOf("") }
    // Snapshot state list, so adding or removing an address recomposes the chip row and the send
    // button's enabled state.
    val emails = remember { mutableStateListOf<String>() }

    // Keyed on the send state, so the clearing runs whenever the state changes to a SentState.
    // Other states leave the entered addresses in place, so a failed send can be repeated without
    // retyping.
    LaunchedEffect(sendReferralsUiState) {
        if (sendReferralsUiState is ReferralUiState.SentState) {
            inputValue = ""
            emails.clear()
        }
    }

    // The content scrolls vertically, and ReferralsScreenLayout takes ReferralsHeader as its first
    // child, which gives the header its fixed height above the rest.
    ReferralsScreenLayout(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .background(PuraTheme.colors.background)
            .fillMaxSize()
            .then(modifier),
        headerMaxSize = headerMaxSize
    ) {
        ReferralsHeader()
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingMedium,
                    vertical = PuraTheme.globalDimens.paddingMedium
                ),
            text = stringResource(R.string.fragment_refer_friend_referrals_description),
            style = PuraTheme.typography.body,
        )
        TextFieldWithChips(
            modifier = Modifier
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingMedium,
                ),
            inputValue = inputValue,
            chips = emails,
            // A trailing space turns the typed text into a chip
            onNewInputValue = { text ->
                inputValue = text
                val trimmed = text.trimStart()
                if (!trimmed.isBlank() && trimmed.endsWith(" ")) {
                    emails.add(trimmed.trimEnd())
                    inputValue = ""
                    // True tells TextFieldWithChips to bring the field back into view.
                    true
                } else {
                    false
                }
            },
            onRemoveValue = { emails.remove(it) },
            label = if (emails.isEmpty()) {
                // The placeholder shows only before the first chip.
                stringResource(R.string.fragment_refer_friend_referrals_enter_email)
            } else {
                null
            }
        )
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = PuraTheme.globalDimens.paddingMedium,
                    top = PuraTheme.globalDimens.paddingXsmall,
                    end = PuraTheme.globalDimens.paddingMedium,
                    bottom = PuraTheme.globalDimens.paddingLarge
                ),
            text = stringResource(R.string.fragment_refer_friend_referrals_enter_email_hint),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.caption,
        )
        Box(
            modifier = Modifier
                .wrapContentSize()
                .padding(horizontal = PuraTheme.globalDimens.paddingMedium)
        ) {
            // Focus is cleared first. The recipients are the chips plus any pending non-blank
            // typed text, trimmed, so an address typed without a trailing space is still sent; the
            // list handed over is a copy, unaffected by later edits to emails. The button is
            // enabled when there is at least one chip or some non-blank text, and never while a
            // send is in progress, which blocks a second request.
            FilledButton(
                onClick = {
                    focusManager.clearFocus()
                    val recipients = emails.toMutableList()
                    if (!inputValue.isBlank()) {
                        recipients.add(inputValue.trim())
                    }
                    onSendReferralsClick(recipients)
                },
                horizontalPadding = PuraTheme.globalDimens.paddingLarge,
                enabled = !(emails.isEmpty() && inputValue.isBlank())
                        && sendReferralsUiState !is ReferralUiState.SendingState
            ) {
                Text(stringResource(R.string.fragment_refer_friend_referrals_send))
            }
            // While sending, a small spinner is drawn over the centre of the button, shifted by
            // its start padding.
            if (sendReferralsUiState is ReferralUiState.SendingState) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = PuraTheme.globalDimens.paddingLarge)
                        .size(PuraTheme.globalDimens.progressBarSizeXxsmall)
                        .align(Alignment.Center),
                    color = PuraTheme.colors.textSecondary,
                    strokeWidth = PuraTheme.globalDimens.progressBarThickness
                )
            }
        }
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Clears focus before the share action, as the send button does.
        TextButton(
            onClick = {
                focusManager.clearFocus()
                onShareLinkClick()
            },
        ) {
            Text(stringResource(R.string.fragment_refer_friend_referrals_share))
        }
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingMedium))
    }
}
