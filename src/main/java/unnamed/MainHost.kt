/*
 * Extends MainNavigator with calls that open full screens for one diffuser or flow. Each call
 * passes the ids and models the target screen needs, with the diffuser id as a string. How each
 * screen is shown is left to the implementer.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffusercontrol.main.navigation.DoOnInitialConnection
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow

/**
 * The host of the main screen (android/main/MainFragmentCompose): the diffuser list's and settings' requests to open other screens.
 */
interface MainHost : MainNavigator {
    fun showSetupDiffuser(diffuserModel: DiffuserModel)
    fun showSetUnknownFragrance(bayType: DiffuserBayType, diffuserId: String)
    /**
     * onInitialConnection may be null, so callers can open the control with no action attached.
     */
    fun showCarDiffuserControl(diffuserId: String, version: String, onInitialConnection: DoOnInitialConnection?)
    fun showSwapScent(diffuserId: String, bayType: DiffuserBayType)
    fun showVideoTutorial(videoUrl: String)
    fun showSchedulesCreation(diffuserId: String, skipSchedulesOverview: Boolean)
    fun showFinishSetup(diffuserId: String, diffuserModel: DiffuserModel)
    fun showDiffuserSettings(diffuserId: String)
    fun showAutoOnboarding(setupFlow: HomeSetupFlow)
    fun showSchedules(diffuserId: String, selectedBayType: DiffuserBayType)
    /**
     * fragranceCode may be null. animationType is handed to the implementer along with the bay and
     * the model.
     */
    fun showSwapFragrance(
        diffuserId: String,
        diffuserModel: DiffuserModel,
        fragranceCode: String?,
        selectedBayType: DiffuserBayType,
        animationType: AnimationType,
    )
}
