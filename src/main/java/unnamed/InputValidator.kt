package unnamed

import androidx.databinding.Observable
import androidx.databinding.ObservableField

/**
 * Checks a text input against rules (message + check, in the order added). [value] holds the input, [error] the
 * message of the first rule it breaks (null when valid); once validated, each change of the input is checked again.
 */
class InputValidator {
    val value = ObservableField("")
    val error = ObservableField<String?>()
    private val rules = mutableListOf<Pair<String, (String) -> Boolean>>()
    private var validated = false
    private val onChange = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            if (validated) validate()
        }
    }

    init {
        value.addOnPropertyChangedCallback(onChange)
    }

    fun addRule(message: String, rule: (String) -> Boolean) {
        rules += message to rule
    }

    fun currentValue(): String = value.get().orEmpty()

    fun updateValue(input: String) = value.set(input)

    fun validate(): Boolean {
        validated = true
        error.set(rules.firstOrNull { !it.second(currentValue()) }?.first)
        return error.get() == null
    }

    fun isValid() = validate()

    fun dispose() = value.removeOnPropertyChangedCallback(onChange)
}
