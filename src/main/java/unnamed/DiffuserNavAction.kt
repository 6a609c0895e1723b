package unnamed

import com.daldevio.base.entities.DiffuserBayType

/**
 * Being sealed, a when over these actions can cover every case without an else.
 */
sealed class DiffuserNavAction: NavigationCommand(){
    /**
     * Only this action overrides target, with a fade on all host transitions.
     */
    data object ToIntroTutorial: DiffuserNavAction(){
        override val target: NavTransition = NavTransitions.instance.hostFadeAllTransitions
    }
    data class ToSetupDiffuser(val diffuserModel: DiffuserModel): DiffuserNavAction()
    data class ToSetUnknownFragrance(val diffuserId: String, val bayType: DiffuserBayType): DiffuserNavAction()

}
