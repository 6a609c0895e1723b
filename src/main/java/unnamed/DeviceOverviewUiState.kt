package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import java.util.TimeZone

/**
 * The diffuser overview: its room name, the fragrance in each bay, its time zone and Wi-Fi, and
 * whether it is being onboarded, set up, loading and offered the fix-my-diffuser flow.
 */
data class DeviceOverviewUiState(
    val isLoading: Boolean = false,
    val diffuserNameData: DiffuserNameData = DiffuserNameData.UNSET_DIFFUSER_NAME,
    val bays: Map<DiffuserBayType, DataFragranceEntity> = emptyMap(),
    val timezone: TimeZone = TimeZone.getDefault(),
    val ssid: String? = null,
    val isOnboarding: Boolean = false,
    val isSetupFinished: Boolean = false,
    val isFixMyDiffuserEnabled: Boolean = false,
)
