/*
 * Declares the events the diffuser list raises toward the main screen. Plain signals are objects,
 * and requests about one diffuser are data classes that carry its id plus what the handler needs,
 * such as the model, a bay, light settings or an action for the first connection. The interface is
 * sealed, so a when expression over it can cover every case without an else branch, and a new case
 * must then be handled there.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.cardiffusercontrol.main.navigation.DoOnInitialConnection
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.DiffuserAwayMode
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay

/** What the diffusers tab (DiffusersScreen) asks of the main screen. */
sealed interface DiffuserListEvent {
    data object Retry : DiffuserListEvent
    data object Close : DiffuserListEvent
    data object Add : DiffuserListEvent
    data object AddDiffuser : DiffuserListEvent
    data object Shop : DiffuserListEvent
    /**
     * OpenBay and EmptyBay carry the same fields, so only the type tells a bay with a fragrance
     * from an empty one.
     */
    data class OpenBay(val diffuserId: String, val bayType: DiffuserBayType, val model: DiffuserModel) : DiffuserListEvent
    data class FlagChanged(val value: String) : DiffuserListEvent
    /**
     * route defaults to null, so callers that pass no route still build this event.
     */
    data class OpenDiffuserDetails(val diffuserId: String, val model: DiffuserModel, val route: String? = null) : DiffuserListEvent
    /**
     * Every field may be null, so the handler has to cope with an announcement that lacks any part
     * of it.
     */
    data class Announcement(
        val title: String?,
        val message: String?,
        val imageUrl: String?,
        val primaryButtonText: String?,
        val secondaryButtonText: String?,
        val link: String?,
    ) : DiffuserListEvent
    /**
     * onInitialConnection may be null, in which case no action is given for the first connection.
     */
    data class CarDiffuserSelected(
        val diffuserId: String,
        val diffuserHwVersion: String,
        val onInitialConnection: DoOnInitialConnection?,
    ) : DiffuserListEvent
    /**
     * selectedBay is null when no bay was picked, and the flag tells a bay chosen from a push
     * notification from one chosen in the list.
     */
    data class DiffuserTapped(
        val diffuserId: String,
        val diffuserTypeName: DiffuserModel,
        val selectedBay: DiffuserBayType?,
        val didSelectBayFromPushNotification: Boolean,
    ) : DiffuserListEvent
    /** bayType carries the diffuser's model, as the screen passes it. */
    data class AwayModeOutside(val diffuserId: String, val name: EmojiString, val bayType: DiffuserModel) : DiffuserListEvent
    /**
     * Carries the current light settings and controller so the handler can show them without
     * looking them up again.
     */
    data class LightSettings(val diffuserId: String, val settings: DiffuserLightSettings, val controller: DiffuserController) : DiffuserListEvent
    data class QuickBay(val diffuserId: String, val selectedBay: DiffuserBayType) : DiffuserListEvent
    data class Timer(val diffuserId: String, val model: DiffuserModel) : DiffuserListEvent
    /**
     * Unlike AwayModeOutside, this carries the diffuser's current away-mode value.
     */
    data class AwayMode(
        val diffuserId: String,
        val name: EmojiString,
        val diffuserAwayMode: DiffuserAwayMode,
        val type: DiffuserModel,
    ) : DiffuserListEvent
    /** status: the low bays, keyed as the fragrance-low status keys them. */
    data class FragranceLow(val diffuser: Diffuser, val status: Map<DiffuserBayType, HomeDiffuserBay>) : DiffuserListEvent
    data class Reconnect(val diffuserId: String, val model: DiffuserModel) : DiffuserListEvent
    data class EmptyBay(val diffuserId: String, val bayType: DiffuserBayType, val model: DiffuserModel) : DiffuserListEvent
}
