/*
 * Keeps a diffuser's two bay switches, each bay's vial string, a nullable scent source and a timer
 * flag as data-binding observables, so bound views follow later changes; constructor arguments
 * only set starting values.
 */
package unnamed

import androidx.databinding.ObservableArrayMap
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.devicesetup.entity.FragranceActionEnum as ScentSource

class DiffuserBayConfig(
    isFirstBayActivated: Boolean = false,
    isSecondBayActivated: Boolean = false,
    vial1Url: String = "",
    vial2Url: String = "",
    scentSource: ScentSource? = null,
    isTimerActive: Boolean = false
) {
    /**
     * Both bay keys are put at construction, so lookups for either bay never start empty.
     */
    val bayFlags = ObservableArrayMap<DiffuserBayType, Boolean>().apply {
        put(DiffuserBayType.FIRST_BAY, isFirstBayActivated)
        put(DiffuserBayType.SECOND_BAY, isSecondBayActivated)
    }

    val bayVials = ObservableArrayMap<DiffuserBayType, String>().apply {
        put(DiffuserBayType.FIRST_BAY, vial1Url)
        put(DiffuserBayType.SECOND_BAY, vial2Url)
    }

    val scentSettings = ObservableField<ScentSource>(scentSource)

    val timerSettings = ObservableBoolean(isTimerActive)

}
