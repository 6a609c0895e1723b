/*
 * Defines the navigation commands for diffuser screens as a sealed set, so a `when` over them can
 * cover every case. Two actions carry the values their target screen needs, and the tutorial
 * action is a singleton.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavHostTransition
import com.daldevio.designsystem.utility.NavigationCommand

sealed class DiffuserNavAction: NavigationCommand(){
    /**
     * Only this action overrides transition, with a fade on all host transitions.
     */
    data object ToIntroTutorial: DiffuserNavAction(){
        override val transition: NavHostTransition? = NavGraphTransitionDefaults.fadeInHost
    }
    data class ToSetupDiffuser(val diffuserModel: DiffuserModel): DiffuserNavAction()
    data class ToSetUnknownFragrance(val diffuserId: String, val bayType: DiffuserBayType): DiffuserNavAction()

}
