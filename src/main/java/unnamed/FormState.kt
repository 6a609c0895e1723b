/*
 * Keeps form values for EmbedContent text fields and selections, keyed by primitive id.
 * addPrimitive must register a primitive, seeding its defaults and an order number, before the
 * typed getters and setters have any effect. items, isValid and toFormResponse then read the
 * stored entries, and enabled gates isErrorVisible.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class FormState {
    /**
     * Bumped only when a field is actually stored, so order follows first registration.
     */
    private var nextOrder = 0
    private val _formItems: HashMap<String, FormItem> = hashMapOf()

    val items: Collection<FormItem>
        get() = _formItems.values.sortedBy { it.order }

    /**
     * If several items report focus, the latest-registered one wins.
     */
    val focusedItem: FormItem?
        get() = items.findLast { it.isFocused }

    fun getTextValue(primitive: EmbedContent.TextField) =
        (_formItems[primitive.id] as? FormItem.TextItem)?.textValue?.value.orEmpty()

    fun getSelectedValues(primitive: EmbedContent.Selection) =
        (_formItems[primitive.id] as? FormItem.OptionItem)?.selectedValues?.value.orEmpty()

    val enabled: MutableState<Boolean> = mutableStateOf(false)

    val isValid: Boolean
        get() = _formItems.values.all { it.isValid }

    fun addPrimitive(primitive: EmbedContent) {
        // A repeat id is ignored, keeping the current value and order.
        if (_formItems.containsKey(primitive.id))
            return

        val formItem = when(primitive) {
            is EmbedContent.TextField -> FormItem.TextItem(
                nextOrder++,
                primitive
            ).also {
                it.textValue.value = primitive.defaultValue.orEmpty()
            }
            is EmbedContent.Selection -> FormItem.OptionItem(
                nextOrder++,
                primitive
            ).also {
                it.selectedValues.value = primitive.defaultValues
            }
            else -> return
        }

        _formItems[primitive.id] = formItem
    }

    fun setOptionValue(primitive: EmbedContent.Selection, value: String) {
        val item = _formItems[primitive.id] as? FormItem.OptionItem ?: return
        item.setValue(value)
    }

    fun setTextValue(primitive: EmbedContent.TextField, value: String) {
        val item = _formItems[primitive.id] as? FormItem.TextItem ?: return
        item.setValue(value)
    }

    fun isErrorVisible(primitive: EmbedContent): Boolean {
        val item = _formItems[primitive.id]
        // Nothing shows until enabled is true; after that, an unregistered primitive also counts
        // as an error.
        return enabled.value && (item == null || !item.isValid)
    }

    fun toFormResponse() = hashMapOf("formResponse" to items.map { it.toResponse() })
}
