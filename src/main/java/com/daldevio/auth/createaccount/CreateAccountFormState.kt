package com.daldevio.auth.createaccount

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take

class CreateAccountFormState {
    private val formDataState = mutableStateOf<CreateAccountFormData?>(null)
    private val loadingState = mutableStateOf(false)

    // Emits true to request validation and false once a validation round is finished
    private val validationEvents = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val validationResults = validationEvents.asSharedFlow()

    fun getFormData(): CreateAccountFormData? = formDataState.value
    fun isLoading(): Boolean = loadingState.value

    // Method to reset validation
    fun resetValidation() {
        // tryEmit never suspends; the extra buffer slot lets it succeed without waiting.
        validationEvents.tryEmit(false)
    }

    fun setLoading(loading: Boolean) {
        loadingState.value = loading
    }

    /**
     * Null clears the data, and submitCreateAccount then submits nothing.
     */
    fun setFormData(data: CreateAccountFormData?) {
        formDataState.value = data
    }

    /**
     * Suspends until resetValidation emits false; if nothing ever calls it, this never returns.
     */
    suspend fun validate(): Boolean {
        // Trigger validation
        validationEvents.emit(true)

        // Wait until the validation round has finished
        validationResults.filter { !it }.take(1).first()

        return isLoading()
    }
}
