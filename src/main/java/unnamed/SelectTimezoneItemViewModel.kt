package unnamed

import androidx.databinding.ObservableBoolean
import java.util.TimeZone

/**
 * One row of the time zone list: the zone, its shown name and whether it is the chosen one.
 */
class SelectTimezoneItemViewModel(val timezone: TimeZone) {
    val isSelected = ObservableBoolean(false)

    val name: String
        get() = timezone.displayName
}
