/*
 * Immutable state for a diffuser overview screen. By default the name is empty, both bays are
 * unset, no Wi-Fi name is known and every flag is false.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.toEmojiString
import java.util.TimeZone

data class DiffuserOverviewScreenUiState(
    val roomNameData: DiffuserName = DiffuserName("".toEmojiString()),
    val fragrancesMap: Map<DiffuserBayType, FragranceEntity2> = mapOf(
        DiffuserBayType.FIRST_BAY to FragranceEntity2.unsetFragrance,
        DiffuserBayType.SECOND_BAY to FragranceEntity2.unsetFragrance
    ),
    val timezone: TimeZone = TimeZone.getDefault(),
    val wifiSsid: String? = null,
    val isOnboarding: Boolean = false,
    val isDeviceSetupFinished: Boolean = false,
    val showFixMyDiffuserOption: Boolean = false,
    val isLoading: Boolean = false
)
