/*
 * Holds a data-bound text value with its validity and error message. Setting a different value
 * notifies the value property, re-runs the validators, then calls onValueChanged. A failing
 * validator marks the field invalid at once. Its message is published from a coroutine after a
 * delay, and clearError or the next validation cancels that pending job.
 */
package com.daldevio.baseui.utility

import androidx.databinding.BaseObservable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.daldevio.baseui.BR as BindingIds

class ValiTextField(
    private val coroutineScope: CoroutineScope,
    private val initialValue: String? = null,
    private val initiallyValid: Boolean = false
) : BaseObservable() {
    private val validators = mutableListOf<Pair<String, (String) -> Boolean>>()
    private var validationJob: Job? = null
    private var error: String? = null
    private var value: String? = initialValue
    /**
     * Starts valid when flagged so, or when the initial value is not blank.
     */
    private var valid: Boolean = (initiallyValid || !initialValue.isNullOrBlank())
    var onValueChanged: ((String?) -> Unit)? = null
    /**
     * Set after a failed validation so that the next failure shows its error without delay.
     */
    private var skipDelay = false

    fun addValidator(error: String, validator: (String) -> Boolean): ValiTextField {
        this.validators.add(Pair(error, validator))
        return this
    }

    /**
     * Clears validators, callback and any pending error, leaving the field valid with no value; no
     * change notifications are sent.
     */
    fun reset() {
        this.validationJob?.cancel()
        this.validators.clear()
        this.validationJob = null
        this.value = null
        this.error = null
        valid = true
        onValueChanged = null
    }


    fun requireValue(): String {
        return value ?: throw NullPointerException("Value is null")
    }

    fun getValue(): String? {
        return value
    }

    fun isValid(): Boolean {
        return valid
    }

    internal fun notifyErrorChanged() {
        notifyPropertyChanged(BindingIds.error)
    }

    fun getError(): String? {
        return error
    }

    fun restoreInitialValue() {
        // clearError after setValue cancels the delayed error job that validation just launched,
        // so no message appears even if the initial value fails.
        this.setValue(this.initialValue)
        clearError()
    }

    fun clearError() {
        this.validationJob?.cancel()
        this.validationJob = null
        error = null
        this.notifyErrorChanged()
    }

    internal fun setError(err: String?) {
        if (err == error) return
        error = err
        this.notifyPropertyChanged(BindingIds.error)
    }

    fun setValue(newValue: String?) {
        if (newValue != value) {
            value = newValue
            this.notifyPropertyChanged(BindingIds.value)
            validate()
            onValueChanged?.invoke(value)
        }
    }

    internal fun validate() {
        clearError()
        valid = true
        value?.let {
            // Validators are tried in insertion order, and the first one returning false supplies
            // the error; a null value skips them all and stays valid.
            with(validators.find { first -> !first.second(it) }) {
                if (this != null) {
                    valid = false
                    this@ValiTextField.validationJob = coroutineScope.launch {
                        // For example, the first failure waits 500 ms, and while failures continue
                        // each later one shows at once.
                        delay(if (skipDelay) 0 else 500)
                        setError(this@with.first)
                    }
                    skipDelay = true
                } else {
                    skipDelay = false
                }
            }

        }
        notifyPropertyChanged(BindingIds.valid)
    }
}
