/*
 * Models which diffuser screen is shown as a closed set of states, so a `when` over it can be
 * checked for every case. Two states are plain objects that carry no data. Every other state
 * carries the diffuserId it applies to, plus whatever that screen needs: fragrance timing and
 * intensity, away-mode settings, the diffuser name and model, or the current light settings and
 * controller.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString

sealed interface DiffuserScreenState {
    data object DiffuserSetupTypeSelection : DiffuserScreenState
    data class FragranceRuntime(val diffuserId: String, val bayType: DiffuserBayType,
                                val fragranceIntensity: FragranceIntensity,
                                val wearingTime: Long,
                                val refilledAt: Long,
                                val expectedLifeHours: Int) : DiffuserScreenState
    data class NoLongerSmellFragrance(val diffuserId: String,
                                      val bayType: DiffuserBayType): DiffuserScreenState
    data class AwayModeEdit(val diffuserId: String,
                            val diffuserName: EmojiString,
                            val awayMode: AwayMode2) : DiffuserScreenState
    data object OfflineTroubleshoot : DiffuserScreenState
    data class AwayModeActiveOverLightControlInfo(
        val diffuserId: String,
        val diffuserName: EmojiString,
        val diffuserModel: DiffuserModel) : DiffuserScreenState

    data class LightControl(val diffuserId: String,
                            val currentLightSettings: LightSettings,
                            val controller: ActiveController) : DiffuserScreenState
}
