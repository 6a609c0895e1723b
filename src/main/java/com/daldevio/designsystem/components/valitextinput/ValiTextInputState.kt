/*
 * Holds a text input's value, error message and validity as Compose snapshot state, and lets a
 * caller request validation and suspend until it is reported finished. validate emits true on a
 * replaying shared flow exposed as validationTrigger, then waits for the false that
 * onValidationCompleted emits before returning isValid. value is publicly writable, while error
 * and isValid change only inside the module, through setError, resetError or the internal setters.
 * rememberValiTextInputState keeps the state across recreation through a list-based Saver.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take

class ValiTextInputState(
    textValue: String?,
    errorValue: String?,
    isValid: Boolean,
    val canBeEmpty: Boolean,
    val isAutomaticValidationEnabled: Boolean,
    val displayValidationErrorOnEmpty: Boolean
) {
    constructor(
        initialValue: String? = null,
        canBeEmpty: Boolean = false,
        isAutomaticValidationEnabled: Boolean = true,
        displayValidationErrorOnEmpty: Boolean = true
    ) : this(
        textValue = initialValue,
        errorValue = null,
        isValid = canBeEmpty || initialValue?.isNotBlank() == true,
        canBeEmpty = canBeEmpty,
        isAutomaticValidationEnabled = isAutomaticValidationEnabled,
        displayValidationErrorOnEmpty = displayValidationErrorOnEmpty
    )

    private val valueState = mutableStateOf(textValue)
    private val errorState = mutableStateOf(errorValue)
    private val validState = mutableStateOf(isValid)

    /**
     * replay = 1 keeps the latest request, so a collector that subscribes late still sees it; the
     * extra buffer slot gives the non-suspending tryEmit in onValidationCompleted room while a
     * collector is busy.
     */
    private val validationRequests = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 1
    )

    var value: String?
        get() = valueState.value
        set(value) {
            valueState.value = value
        }

    var isValid: Boolean
        get() = validState.value
        internal set(value) {
            validState.value = value
        }

    var error: String?
        get() = errorState.value
        internal set(value) {
            errorState.value = value
        }

    /**
     * Throws instead of returning null, so call it only when a value is known to be set.
     */
    val nonNullValue: String
        get() = value ?: throw NullPointerException("Value is null")

    val validationTrigger: SharedFlow<Boolean> = validationRequests.asSharedFlow()

    fun onValidationCompleted() {
        validationRequests.tryEmit(false)
    }

    fun resetError() {
        // Returns early when there is already no error and the state is valid, avoiding needless
        // state writes.
        if (error == null && isValid) return
        error = null
        // Falls back to the same emptiness rule as the constructor: with canBeEmpty false and
        // value " ", the state stays invalid even though the error is cleared.
        val valid = if (canBeEmpty) {
            true
        } else {
            !value.isNullOrBlank()
        }
        isValid = valid
    }

    fun setError(error: String) {
        this.error = error
        isValid = false
    }

    suspend fun validate(): Boolean {
        // Because the flow replays, the collector below first receives this true and the filter
        // drops it; it returns on the next false. If onValidationCompleted is never called, this
        // suspends indefinitely.
        validationRequests.emit(true)
        // Wait until the input signals that validation has completed
        validationTrigger
            .filter { !it }
            .take(1)
            .first()
        return isValid
    }

    companion object {
        /**
         * Saves the six fields in constructor order, and restoreState reads them back by the same
         * indices, so the two functions must change together.
         */
        val saver: Saver<ValiTextInputState, *> = Saver<ValiTextInputState, List<Any?>>(
            save = { saveState(it) },
            restore = { restoreState(it) }
        )

        private fun saveState(it: ValiTextInputState): List<Any?> {
            return listOf(
                it.value,
                it.error,
                it.isValid,
                it.canBeEmpty,
                it.isAutomaticValidationEnabled,
                it.displayValidationErrorOnEmpty
            )
        }

        private fun restoreState(list: List<Any?>): ValiTextInputState {
            // The as? casts restore a null value or error as null, and the Boolean casts throw on
            // anything else. A new request flow is created, so a pending validation request is not
            // restored.
            return ValiTextInputState(
                textValue = list[0] as? String,
                errorValue = list[1] as? String,
                isValid = list[2] as Boolean,
                canBeEmpty = list[3] as Boolean,
                isAutomaticValidationEnabled = list[4] as Boolean,
                displayValidationErrorOnEmpty = list[5] as Boolean
            )
        }
    }
}

private fun createValiTextInputState(
    initialValue: String?,
    canBeEmpty: Boolean,
    automaticValidationEnabled: Boolean,
    displayValidationErrorOnEmpty: Boolean
): ValiTextInputState {
    return ValiTextInputState(
        initialValue = initialValue,
        canBeEmpty = canBeEmpty,
        isAutomaticValidationEnabled = automaticValidationEnabled,
        displayValidationErrorOnEmpty = displayValidationErrorOnEmpty
    )
}

@Composable
fun rememberValiTextInputState(
    initialValue: String? = null,
    canBeEmpty: Boolean = false,
    automaticValidationEnabled: Boolean = true,
    displayValidationErrorOnEmpty: Boolean = true
): ValiTextInputState {
    // The arguments are used only on first creation; recompositions and restores keep the
    // remembered or saved state even if the arguments change.
    return rememberSaveable(saver = ValiTextInputState.saver) {
        createValiTextInputState(
            initialValue = initialValue,
            canBeEmpty = canBeEmpty,
            automaticValidationEnabled = automaticValidationEnabled,
            displayValidationErrorOnEmpty = displayValidationErrorOnEmpty
        )
    }
}
