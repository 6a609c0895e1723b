package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

/** The sheet the main screen shows over its tabs (MainScreen keeps the current one while it is open). */
sealed interface BottomSheetType {
    /** A sheet that fills the screen: square top corners. */
    sealed interface FullScreen : BottomSheetType

    data object AddDiffuser : BottomSheetType
    data object AutoPairing : BottomSheetType
    data object AutoAlternateFragrancesInfo : BottomSheetType
    data object DeviceOffline : BottomSheetType
    data object DeviceOfflineHelp : FullScreen
    data class GettingStartedWithPuraContents(val showFooter: Boolean) : FullScreen
    data class AwayMode(val diffuserId: String, val diffuserName: String, val isActive: Boolean) : BottomSheetType
    /** The diffuser's light settings (devicesetup LightControlBottomSheetComponent). */
    data class DiffuserSettings(val device: String, val setting: DiffuserLightSettings, val source: DiffuserController) : BottomSheetType
    data class DiffuserMenu(val diffuserId: String) : BottomSheetType
    data class Subscriptions(val config: SubscriptionsBottomSheetType) : BottomSheetType
    data class SmartVial(val diffuserId: String, val bayType: DiffuserBayType, val vial: DetectedSmartVialData) : BottomSheetType
    data class FragranceInfo(
        val diffuserId: String,
        val bayType: DiffuserBayType,
        val fragranceId: String,
        val imageUrl: String,
        val fragranceName: String,
        val isSmartVial: Boolean,
    ) : BottomSheetType
    /** Survey values arrive as text (push/deep-link data); the boolean and version are parsed when the sheet opens. */
    data class ExperimentSurvey(
        val experimentId: String,
        val variantId: String,
        val deviceId: String,
        val surveyId: String,
        val isControlGroup: String,
        val surveyVersion: String,
    ) : BottomSheetType
}
