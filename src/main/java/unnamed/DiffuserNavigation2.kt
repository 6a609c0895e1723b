/*
 * Lists the screens a diffuser view can navigate to as a sealed family of NavigationCommand
 * subtypes, so a when over them can be exhaustive. Each one carries the diffuser id, plus whatever
 * model, bay type or fragrance code that destination needs.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavigationCommand

sealed class DiffuserNavigation2 : NavigationCommand() {

    /**
     * To swap the fragrance of the diffuser in [selectedBayType]
     */
    data class ToSwapFragrance(
        val diffuserId: String,
        val diffuserModel: DiffuserModel,
        val selectedBayType: DiffuserBayType,
        val fragranceCode: String?
    ) : DiffuserNavigation2()

    data class ToAwayMode(
        val diffuserId: String,
        val diffuserModel: DiffuserModel
    ): DiffuserNavigation2()

    data class ToFinishDiffuserSetup(
        val diffuserId: String,
        val diffuserModel: DiffuserModel
    ): DiffuserNavigation2()

    /**
     * Needs only the id; no model or bay is passed.
     */
    data class ToDiffuserSettings(val diffuserId: String): DiffuserNavigation2()

    data class ToSchedules(
        val diffuserId: String,
        val selectedBayType: DiffuserBayType
    ): DiffuserNavigation2()

    data class ToSetUnknownFragrance(
        val diffuserId: String,
        val bayType: DiffuserBayType
    ): DiffuserNavigation2()
}
