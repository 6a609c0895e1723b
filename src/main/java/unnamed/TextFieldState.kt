/*
 * Holds a text field's name, error message, validity and error visibility in Compose mutable
 * state, so composition that reads them recomposes when a setter changes them. The enabled flag is
 * fixed at construction. The companion saver stores four values in a fixed order for saved-state
 * restoration.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver

internal class TextFieldState(
    name: String?,
    errorMessage: String?,
    valid: Boolean,
    private val enabled: Boolean) {
    private val nameState = mutableStateOf(name)
    private val errorMessageState = mutableStateOf(errorMessage)
    private val validState = mutableStateOf(valid)
    /**
     * Starts false, and it is false again after a restore.
     */
    private val showErrorState = mutableStateOf(false)

    /**
     * The field starts valid when enabled or when the name has non-blank text. For example,
     * enabled false with name "  " starts invalid.
     */
    constructor(name: String?, enabled: Boolean) :
            this(
                name = name,
                errorMessage = null,
                valid = enabled || name?.isNotBlank() == true,
                enabled = enabled
            )

    fun isEnabled() = enabled

    fun getNameOrNull() = nameState.value

    /**
     * Throws NullPointerException when the name is null.
     */
    fun dangerousGetName() = getNameOrNull() ?: throw NullPointerException("Value is null")

    fun getErrorMessage() = errorMessageState.value

    fun isValid() = validState.value

    fun isShowErrorState() = showErrorState.value

    fun setErrorMessage(errorMessage: String?) {
        this.errorMessageState.value = errorMessage
    }

    fun setValid(valid: Boolean) {
        this.validState.value = valid
    }

    fun setShowErrorState(showError: Boolean) {
        showErrorState.value = showError
    }

    fun setName(name: String?) {
        this.nameState.value = name
    }

    /**
     * Only turns error display on. Hiding it needs setShowErrorState(false).
     */
    fun showError() = setShowErrorState(true)

    /**
     * Restore reads by index, so its order must match the save list. Name and error become null if
     * they are not strings, while the two Boolean casts throw on a mismatch.
     */
    companion object {
        // Saves name, error message, validity and enabled flag; the error visibility is not saved.
        val saver = Saver<TextFieldState, List<Any?>>(
            save = {
                listOf(
                    it.getNameOrNull(),
                    it.getErrorMessage(),
                    it.isValid(),
                    it.enabled
                )
            },
            restore = {
                TextFieldState(
                    name = it[0] as? String,
                    errorMessage = it[1] as? String,
                    valid = it[2] as Boolean,
                    enabled = it[3] as Boolean
                )
            }
        )
    }
}
