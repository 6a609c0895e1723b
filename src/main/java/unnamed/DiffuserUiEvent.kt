/*
 * Defines the UI events a diffuser screen can emit. Because the interface is sealed, a when over
 * these events can be exhaustive. Objects carry no data; the data classes carry the diffuser id
 * plus the model, bay, settings or controller that the handler needs.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

sealed interface DiffuserUiEvent {

    data object OnWatchDiffuserSetupVideo: DiffuserUiEvent

    data object OnShopDiffusers: DiffuserUiEvent

    data object OnSetupDiffuser: DiffuserUiEvent

    /**
     * The event carries both the controller and the current settings, so the handler needs no
     * separate lookup.
     */
    data class OnOpenLightControl(
        val diffuserId: String,
        val currentLightSettings: LightSettings,
        val controller: ScentBayControllerInterface
    ): DiffuserUiEvent

    data class OnOpenDiffuserOfflineTroubleshooting(
        val diffuserId: String,
    ): DiffuserUiEvent

    /**
     * bayType is an untyped Map, so handlers must cast its keys and values themselves.
     */
    data class OnLowFragrance(
        val diffuser: Diffuser,
        val bayType: Map<*, *>
    ): DiffuserUiEvent

    /**
     * Has the same untyped bayType map as OnLowFragrance.
     */
    data class OnOutFragrance(
        val diffuser: Diffuser,
        val bayType: Map<*, *>
    ): DiffuserUiEvent

    data class OnCreateSchedule(
        val diffuserId: String
    ): DiffuserUiEvent

    data class OnQuickActionsDisplayed(
        val diffuserId: String,
        val bayType: DiffuserBayType
    ): DiffuserUiEvent

    /**
     * Carries no diffuser id, so it cannot say which diffuser's quick actions were hidden.
     */
    data object OnQuickActionsHidden: DiffuserUiEvent

    data class OnOpenHomeAddFragrance(
        val diffuserId: String,
        val emptyBay: DiffuserBayType,
        val diffuserModel: DiffuserModel,
    ): DiffuserUiEvent

    data class OnOpenAwayModeEditSheet(
        val diffuserId: String,
        val diffuserName: EmojiString,
        val awayMode: AwayMode,
        val diffuserModel: DiffuserModel
    ): DiffuserUiEvent

    data class OnOpenDiffuserAwayModeSheet(
        val diffuserId: String,
        val diffuserName: EmojiString,
        val diffuserModel: DiffuserModel,
    ): DiffuserUiEvent

    data class OnOpenDiffuserControl(
        val diffuserId: String,
        val diffuserModel: DiffuserModel,
        val bayType: DiffuserBayType,
    ): DiffuserUiEvent

    data class OnDiffuserSetupIncomplete(
        val diffuserId: String,
        val model: DiffuserModel
    ): DiffuserUiEvent

    /**
     * The car diffuser is identified by a string id and version; doOnInitialConnection may be
     * null, in which case no follow-up event is given.
     */
    data class OnOpenCarDiffuserControl(
        val selectedCarDiffuserID: String,
        val selectedCarDiffuserVersion: String,
        val doOnInitialConnection: DiffuserNavEvent?
    ): DiffuserUiEvent

}
