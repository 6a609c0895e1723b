/*
 * Collects a six-digit code in six boxes built on Compose, each box a BasicTextField that holds
 * one character. All boxes share one digits array derived from the state's value string. Edits go
 * back to state.value either through setDigitAt or through the paste branch of
 * onDigitValueChanged, both of which join the array. Every focus move goes through
 * requestFocusSafely, whose in-flight flag makes onDigitValueChanged drop edits and
 * onContainerFocusChanged keep the focused index while a request is pending.
 * ValiVerificationCodeInput adds triggered or debounced validation through runValidators, and the
 * content calls onComplete whenever the value reaches six characters.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldColors
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.designsystem.R
import com.daldevio.designsystem.components.outlinedTextFieldColors
import com.daldevio.designsystem.theme.PuraTheme

import timber.log.Timber

/**
 * Thin accessors over Compose state holders, so reads made through them inside composition or
 * effects are tracked the same as direct reads.
 */
fun isFocusRequestInFlight(ref: MutableState<Boolean>): Boolean = ref.value

fun setFocusRequestInFlight(ref: MutableState<Boolean>, value: Boolean) {
    ref.value = value
}

fun getFocusedIndex(ref: MutableIntState): Int = ref.intValue

fun setFocusedIndex(ref: MutableIntState, value: Int) {
    ref.intValue = value
}

fun getLastValueChangeTime(ref: MutableLongState): Long = ref.longValue

fun setLastValueChangeTime(ref: MutableLongState, value: Long) {
    ref.longValue = value
}

fun isValidationTriggered(ref: State<Boolean>): Boolean = ref.value

/**
 * Empty callback passed by function reference as onComplete in the validators preview.
 */
fun onValidatorPreviewValueChanged(it: String) {}

fun requestFocusSafely(
    focusRequesters: List<FocusRequester>,
    coroutineScope: CoroutineScope,
    focusRequestInFlight: MutableState<Boolean>,
    focusedIndex: MutableIntState,
    index: Int,
) {
    // The range 0..5 matches the six boxes. While a request is in flight, a second call is dropped
    // rather than queued, until the launched coroutine clears the flag.
    if (index !in 0..5 || isFocusRequestInFlight(focusRequestInFlight)) {
        return
    }
    // If the index lookup or requestFocus throws, the catch clears the flag so later requests are
    // not blocked for good.
    try {
        setFocusRequestInFlight(focusRequestInFlight, true)
        focusRequesters[index].requestFocus()
        // The focused index is set right after the request and drives which box draws the focused
        // border colour.
        setFocusedIndex(focusedIndex, index)
        // Release the in-flight flag once the focus request has been dispatched
        coroutineScope.launch { setFocusRequestInFlight(focusRequestInFlight, false) }
    } catch (_: Exception) {
        setFocusRequestInFlight(focusRequestInFlight, false)
    }
}

fun clearFocus(
    coroutineScope: CoroutineScope,
    focusManager: FocusManager,
    focusRequestInFlight: MutableState<Boolean>,
    focusedIndex: MutableIntState,
) {
    // Runs on LocalDispatchers.main. Setting the index to -1 means no box is drawn as focused.
    coroutineScope.launch(LocalDispatchers.main) {
        focusManager.clearFocus()
        setFocusRequestInFlight(focusRequestInFlight, false)
        setFocusedIndex(focusedIndex, -1)
    }
}

fun advanceFocusOnDigitFocus(
    requestFocusSafely: (Int) -> Unit,
    id: Int,
    hasDigit: Boolean,
) {
    // Moves forward only when the box holds a digit and is not the last one. For example, id 2
    // moves to 3, while id 5 stays put.
    if (hasDigit && id < 5) {
        requestFocusSafely(id + 1)
    }
}

fun onContainerFocusChanged(
    focusRequestInFlight: MutableState<Boolean>,
    focusedIndex: MutableIntState,
    focusState: FocusState,
) {
    // The Row sees focus changes of any child box. Once focus has left the whole row and no
    // programmatic request is pending, no box is highlighted.
    if (!isFocusRequestInFlight(focusRequestInFlight) && !focusState.hasFocus) {
        setFocusedIndex(focusedIndex, -1)
    }
}

fun onDigitFocusChanged(
    digits: Array<String>,
    id: Int,
    requestFocusSafely: (Int) -> Unit,
    focusState: FocusState,
) {
    // Only gaining focus matters here. Losing focus is handled by the Row listener.
    if (!focusState.isFocused) {
        return
    }
    // Boxes are filled left to right. With digits ["1","","","","",""], tapping box 4 finds first
    // empty index 1 < 4 and redirects focus to box 1. If no box is empty, or the first empty box
    // is at or after id, the box re-requests itself, which also updates focusedIndex.
    var firstEmptyIndex = digits.indexOfFirst { it.isEmpty() }
    if (firstEmptyIndex != -1 && firstEmptyIndex < id) {
        requestFocusSafely(firstEmptyIndex)
    } else {
        requestFocusSafely(id)
    }
}

fun onDigitValueChanged(
    state: ValiTextInputState,
    id: Int,
    digits: Array<String>,
    requestFocusSafely: (Int) -> Unit,
    advanceEmpty: (Int, Boolean) -> Unit,
    focusRequestInFlight: MutableState<Boolean>,
    newValue: String,
) {
    // Value changes that arrive while a focus request is pending are discarded.
    if (isFocusRequestInFlight(focusRequestInFlight)) {
        return
    }
    // An empty value means the box was cleared, and setDigitAt shifts the later digits left. Focus
    // then steps back only from the last box, or when the box is still empty after the shift. For
    // example, with "12345", clearing box 1 gives "1345" and focus stays on box 1.
    if (newValue.isEmpty()) {
        setDigitAt(state, id, "", digits)
        if (id > 0 && (id == 5 || digits[id].isEmpty())) {
            requestFocusSafely(id - 1)
        }
        return
    }
    fun setDigitAndAdvance() {
        setDigitAt(state, id, newValue, digits)
        advanceEmpty(id, true)
    }
    fun setDigitAtEnd() {
        setDigitAt(state, id, newValue.last().toString(), digits)
        advanceEmpty(id, true)
    }
    // A single non-digit character matches no branch and is ignored. The field keeps its cursor at
    // the end, so typing into a filled box yields two characters, for example "3" then "7" gives
    // "37". The second branch keeps only the last one, "7".
    if (newValue.length == 1 && newValue.first().isDigit()) {
        setDigitAndAdvance()
    } else if (newValue.length == 2 && newValue.last().isDigit() && digits[id].isNotEmpty()) {
        setDigitAtEnd()
    } else if (newValue.length >= 2) {
        // Pasted text: skip the digit already in this box, keep only digits
        val newCode = newValue.drop(if (digits[id].isNotEmpty() && newValue.startsWith(digits[id])) 1 else 0)
        val digitsOnly = newCode.filter { it.isDigit() }
        if (digitsOnly.isEmpty()) {
            return
        }
        // Pasted digits always fill from box 0, whichever box received the paste. At most six are
        // kept, and the remaining boxes are cleared.
        val digitsToApply = digitsOnly.take(6)
        val inserted = StringBuilder()
        repeat(6) {
            if (it < digitsToApply.length) {
                inserted.append(digitsToApply[it])
                digits[it] = digitsToApply[it].toString()
            } else {
                digits[it] = ""
            }
        }
        state.value = digits.joinToString("")
        // Focus goes to the box after the last pasted digit, capped at the last box: 3 digits
        // focus box 3, and 6 digits focus box 5.
        val targetIndex = inserted.length.coerceAtMost(5)
        requestFocusSafely(targetIndex)
    }
}

fun moveToNextDigit(digits: Array<String>, id: Int, requestFocusSafely: (Int) -> Unit) {
    // Handles the IME Next action, and only when the box has a digit. The modulo wraps from box 5
    // back to box 0.
    if (digits[id].isNotEmpty()) {
        requestFocusSafely((id + 1) % 6)
    }
}

/**
 * A verification code input component with 6 separate boxes for individual digits.
 */
@Composable
fun ValiVerificationCodeInput(
    modifier: Modifier = Modifier,
    state: ValiTextInputState = rememberValiTextInputState(automaticValidationEnabled = true),
    validators: List<ValiTextValidator> = emptyList(),
    onComplete: ((String) -> Unit)? = null,
    enabled: Boolean = true,
    textStyle: TextStyle = PuraTheme.typography.body,
    colors: TextFieldColors = outlinedTextFieldColors(),
    validationDelay: Long = 400L,
) {
    // Track when value last changed to debounce validation
    val lastValueChangeTime = remember { mutableLongStateOf(0L) }
    // Observe validation trigger
    val validationTrigger = state.validationTrigger.collectAsStateWithLifecycle(initialValue = false)
    // Validates immediately when triggered, otherwise debounced after a value change if automatic validation is enabled
    val currentValue = state.value
    // The effect restarts when the value or the trigger changes. A restart cancels the pending
    // delay, so each new value cancels the previous coroutine before it can validate, which gives
    // the debounce.
    LaunchedEffect(currentValue, isValidationTriggered(validationTrigger)) {
        if (isValidationTriggered(validationTrigger)) {
            runValidators(state, validators)
        } else {
            val value = state.value
            // Automatic validation skips a null or empty value and needs the state's automatic
            // flag.
            if (value != null && value.isNotEmpty() && state.isAutomaticValidationEnabled) {
                setLastValueChangeTime(lastValueChangeTime, System.currentTimeMillis())
                delay(validationDelay)
                // Validation runs only if at least validationDelay ms (400 by default) have passed
                // since the timestamp written at the start of this run.
                if (System.currentTimeMillis() - getLastValueChangeTime(lastValueChangeTime) >= validationDelay) {
                    runValidators(state, validators)
                }
            }
        }
    }
    // The content receives no validators. Validation happens only in the effect above.
    ValiVerificationCodeInputContent(
        modifier = modifier,
        state = state,
        onComplete = onComplete,
        enabled = enabled,
        textStyle = textStyle,
        colors = colors,
    )
}

/**
 * Validators run in order and stop at the first failure, whose error is reported. An empty list
 * counts as all valid and clears the error. On failure only setError is called, and isValid is not
 * touched here. A null value is checked as "".
 */
fun runValidators(state: ValiTextInputState, validators: List<ValiTextValidator>) {
    var allValid = true
    var failedMessage: String? = null
    for (validator in validators) {
        if (!validator.validator(state.value ?: "")) {
            failedMessage = validator.error
            allValid = false
            break
        }
    }
    if (allValid) {
        state.error = null
        state.isValid = true
    } else if (failedMessage != null) {
        state.setError(failedMessage)
    }
    // onValidationCompleted is called only when the last value in the trigger's replay cache is
    // true, meaning a manual trigger is pending.
    if (state.validationTrigger.replayCache.lastOrNull() == true) {
        state.onValidationCompleted()
    }
}


/**
 * Owns the focus requesters, the in-flight flag and the focused index. It wires each box's focus,
 * key and value callbacks to the top-level helpers above.
 */
@Composable
private fun ValiVerificationCodeInputContent(
    modifier: Modifier = Modifier,
    state: ValiTextInputState = rememberValiTextInputState(),
    onComplete: ((String) -> Unit)? = null,
    enabled: Boolean = true,
    textStyle: TextStyle = PuraTheme.typography.body,
    colors: TextFieldColors = outlinedTextFieldColors(),
) {
    val focusManager = LocalFocusManager.current
    // One requester per box, where list position equals box index. Remembering them keeps the
    // identities stable across recompositions.
    val focusRequesters = remember { List(6) { FocusRequester() } }
    val focusRequestInFlight = remember { mutableStateOf(false) }

    // Convert the entire value string to individual digits
    val digits = remember(state.value) {
        // The array is rebuilt only when state.value changes, and handlers mutate it in place in
        // between. Values longer than six characters show only the first six, and shorter ones pad
        // with "".
        val valueString = state.value ?: ""
        Array(6) { index ->
            if (index < valueString.length) valueString[index].toString() else ""
        }
    }

    // Track which digit box is focused
    val focusedIndex = remember { mutableIntStateOf(0) }
    // Focus the first input on first composition
    LaunchedEffect(Unit) {
        try {
            // Runs once and bypasses requestFocusSafely, so the flag stays unset and focusedIndex
            // keeps its initial 0. A failure is only logged.
            focusRequesters[0].requestFocus()
        } catch (e: Exception) {
            Timber.w(Domain.DESIGNSYSTEM, "ValiVerificationCodeInput", "Initial focus request error", e)
        }
    }
    // Call onComplete when all 6 digits are entered
    LaunchedEffect(state.value) {
        val codeValue = state.value ?: ""
        // Fires on every change to a six-character value, including the first composition, as in
        // the disabled preview with "123456". Only the length is checked, not whether the
        // characters are digits.
        if (codeValue.length == 6) {
            onComplete?.invoke(codeValue)
        }
    }
    val coroutineScope = rememberCoroutineScope()
    // Remembered so the boxes get stable callbacks. The lambda is rebuilt only when the requester
    // list or the scope changes.
    val requestFocusSafely: (Int) -> Unit = remember(focusRequesters, coroutineScope) {
        { index: Int -> requestFocusSafely(focusRequesters, coroutineScope, focusRequestInFlight, focusedIndex, index) }
    }
    val clearFocus: () -> Unit = remember(coroutineScope, focusManager) {
        { clearFocus(coroutineScope, focusManager, focusRequestInFlight, focusedIndex) }
    }
    // Remembered without keys, so it keeps calling the requestFocusSafely lambda captured at first
    // composition.
    val advanceEmpty: (Int, Boolean) -> Unit = remember {
        { id: Int, hasDigit: Boolean -> advanceFocusOnDigitFocus(requestFocusSafely, id, hasDigit) }
    }
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .heightIn(min = dimensionResource(id = R.dimen.input_verification_code_min_height))
            .then(modifier),
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    onContainerFocusChanged(focusRequestInFlight, focusedIndex, focusState)
                },
        ) {
            repeat(6) { index ->
                val startMargin = if (index == 0) 0.dp else PuraTheme.globalDimens.paddingXsmall
                val endMargin = if (index == 5) 0.dp else PuraTheme.globalDimens.paddingXsmall
                DigitBox(
                    digit = digits[index],
                    isFocused = getFocusedIndex(focusedIndex) == index,
                    enabled = enabled,
                    isError = !state.error.isNullOrBlank(),
                    textStyle = textStyle,
                    colors = colors,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = startMargin, end = endMargin)
                        .focusRequester(focusRequesters[index])
                        .onFocusChanged { focusState ->
                            onDigitFocusChanged(digits, index, requestFocusSafely, focusState)
                        }
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.key == androidx.compose.ui.input.key.Key.Backspace || 
                                keyEvent.key == androidx.compose.ui.input.key.Key.Delete
                            ) {
                                // Backspace or Delete on an empty box clears the previous box,
                                // shifting any later digits left, and moves focus there. Both keys
                                // return true whether or not the box was empty.
                                if (digits[index].isEmpty() && index > 0) {
                                    // Move to previous digit and clear it
                                    setDigitAt(state, index - 1, "", digits)
                                    requestFocusSafely(index - 1)
                                }
                                true // consume the event
                            } else {
                                false // let other handlers process
                            }
                        },
                    onValueChange = { newValue -> onDigitValueChanged(state, index, digits, requestFocusSafely, advanceEmpty, focusRequestInFlight, newValue) },
                    onDone = { moveToNextDigit(digits, index, requestFocusSafely) },
                )
            }
        }
        // Inline error display
        val errorMsg = state.error
        // The error line appears only for a non-blank message, the same test that turns the box
        // borders red.
        if (!errorMsg.isNullOrBlank()) {
            Text(
                text = errorMsg,
                style = PuraTheme.typography.caption.copy(color = colorResource(R.color.system_error)),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = PuraTheme.globalDimens.defaultVerticalPaddingCaption),
            )
        }
    }
}

/**
 * Draws one box: border, background and a centred BasicTextField. The cursor is always placed at
 * the end through TextRange(digit.length), which produces the two-character values that
 * onDigitValueChanged expects.
 */
@Composable
private fun DigitBox(
    digit: String,
    isFocused: Boolean,
    enabled: Boolean,
    isError: Boolean = false,
    textStyle: TextStyle,
    colors: TextFieldColors,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit,
) {
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusSmall
    val interactionSource = remember { MutableInteractionSource() }
    val textColor by colors.textColor(enabled)
    val mergedStyle = textStyle.merge(
        TextStyle(
            color = textColor,
            textAlign = TextAlign.Center,
        )
    )
    // Border priority is focus first, then error, then disabled, then the default colour, so a
    // focused box never shows the error colour.
    val borderColor = when {
        isFocused -> colorResource(id = R.color.system_information)
        isError -> colorResource(id = R.color.system_error)
        !enabled -> colorResource(id = R.color.grey_smoke)
        else -> colorResource(id = R.color.grey_steel)
    }
    val backgroundColor = if (enabled) Color.Transparent else colorResource(id = R.color.primary_linen)
    val ringWidth: Dp = PuraTheme.globalDimens.border1
    val cornerShape = RoundedCornerShape(cornerRadius)
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .height(dimensionResource(id = R.dimen.input_min_height))
            .background(color = backgroundColor, shape = cornerShape)
            .border(width = ringWidth, color = borderColor, shape = cornerShape),
    ) {
        // The cursor colour is read with the error flag false, so it does not follow the error
        // state.
        val cursorColor by colors.cursorColor(false)
        // Uses a NumberPassword keyboard with ImeAction.Next, and Next is routed to onDone.
        BasicTextField(
            value = androidx.compose.ui.text.input.TextFieldValue(
                text = digit,
                selection = TextRange(digit.length),
            ),
            onValueChange = { tfv -> onValueChange(tfv.text) },
            enabled = enabled,
            singleLine = true,
            textStyle = mergedStyle,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Next,
            ),
            keyboardActions = KeyboardActions(onNext = { onDone() }),
            interactionSource = interactionSource,
            cursorBrush = SolidColor(cursorColor),
            modifier = Modifier
                .align(Alignment.Center)
                .width(dimensionResource(id = R.dimen.input_min_height)),
        )
    }
}

/**
 * Sets a digit value at the specified index, shifting the following digits left when it is cleared.
 */
private fun setDigitAt(state: ValiTextInputState, index: Int, newDigit: String, digits: Array<String>) {
    // Example: with ["1","2","3","4","",""], clearing index 1 moves "3" into 1 and "4" into 2, and
    // empties 3, which leaves "134". Each non-empty later digit fills the current gap, and then
    // the gap advances one place.
    var idx = index
    digits[idx] = newDigit
    // A non-empty digit is placed without shifting. Clearing index 5 has nothing after it to
    // shift.
    if (newDigit.isEmpty() && idx < 5) {
        // Backspace: shift digits after idx left, and fill last box with ""
        for (i in (idx + 1) until 6) {
            if (digits[i].isNotEmpty()) {
                digits[idx] = digits[i]
                digits[i] = ""
                idx += 1
            }
        }
    }
    // Empty boxes add nothing to the joined string, so gaps collapse and the digits array is
    // rebuilt from the new value.
    state.value = digits.joinToString("")
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun ValiVerificationCodeInputPreview() {
    // Starts with three digits, so boxes 3 to 5 render empty and onComplete does not fire.
    val state = rememberValiTextInputState("123", true)
    PuraTheme {
        Column(modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_large))) {
            ValiVerificationCodeInput(
                state = state,
                onComplete = onPreviewValueChanged,
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun ValiVerificationCodeInputDisabledPreview() {
    // A full six-digit value with the boxes disabled, so onComplete fires at first composition and
    // the disabled colours show.
    val state = rememberValiTextInputState("123456", true)
    PuraTheme {
        Column(modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_large))) {
            ValiVerificationCodeInput(
                state = state,
                onComplete = onDisabledPreviewValueChanged,
                enabled = false,
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun ValiVerificationCodeInputErrorPreview() {
    val state = rememberValiTextInputState("123", true)
    // The error is set before composition, so the red borders and the message render at once.
    state.setError("Invalid verification code")
    PuraTheme {
        Column(modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_large))) {
            ValiVerificationCodeInput(
                state = state,
                onComplete = onErrorPreviewValueChanged,
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun ValiVerificationCodeInputWithValidatorsPreview() {
    val state = rememberValiTextInputState("123", true)
    // isSixDigitCode rejects the starting value "123", so any validation run in this preview
    // reports this message.
    val validators = listOf(ValiTextValidator("Please enter a 6-digit verification code", ::isSixDigitCode))
    LaunchedEffect(Unit) {
        state.validate()
    }
    PuraTheme {
        Column(modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_large))) {
            ValiVerificationCodeInput(
                state = state,
                validators = validators,
                onComplete = ::onValidatorPreviewValueChanged,
            )
        }
    }
}

/**
 * Validates that the code is exactly 6 digits.
 */
fun isSixDigitCode(code: String): Boolean {
    // Empty input returns false. Char.isDigit also accepts non-ASCII Unicode digits, such as
    // Arabic-Indic ones.
    return code.length == 6 && code.all { it.isDigit() }
}

/**
 * No-op onComplete callbacks for the previews.
 */
private val onPreviewValueChanged = { _: String -> }

private val onDisabledPreviewValueChanged = { _: String -> }

private val onErrorPreviewValueChanged = { _: String -> }
