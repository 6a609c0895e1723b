package unnamed

import androidx.databinding.BaseObservable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A data-binding property of a [BaseObservable]: each assignment notifies the binding id that [brClass] (a BR class) holds
 * under the property's name.
 */
fun <T> bindable(initialValue: T, brClass: Class<*>): ReadWriteProperty<BaseObservable, T> =
    bindableWithListener(initialValue, brClass) { _, _ -> }

/** As [bindable]; [onChange] gets the old and the new value after the assignment. */
fun <T> bindableWithListener(initialValue: T, brClass: Class<*>, onChange: (T, T) -> Unit): ReadWriteProperty<BaseObservable, T> =
    object : ReadWriteProperty<BaseObservable, T> {
        private var value = initialValue

        override fun getValue(thisRef: BaseObservable, property: KProperty<*>): T = value

        override fun setValue(thisRef: BaseObservable, property: KProperty<*>, value: T) {
            val oldValue = this.value
            this.value = value
            onChange(oldValue, value)
            thisRef.notifyPropertyChanged(brClass.getField(property.name).getInt(null))
        }
    }
