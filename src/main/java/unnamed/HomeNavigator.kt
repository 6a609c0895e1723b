/*
 * Declares the navigation requests of the home diffuser screens, on top of ScreenNavigator. They
 * cover fragrance bay screens opened with an animation type, set-up entry points by diffuser and
 * model, closing, cancelling or finishing flows, and video playback.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel

/**
 * Navigation requests of the home diffuser screens (fragrance bays, setup entry points).
 */
interface HomeNavigator : ScreenNavigator {
    /**
     * A single FragranceAction carries both the bay and the choice between inserting and
     * replacing.
     */
    fun openChangeFragrance(diffuserId: String, fragranceAction: FragranceAction, animType: AnimationType)
    fun openInsertFragrance(deviceId: String, bayType: DiffuserBayType, animType: AnimationType)
    fun openUnknownFragrance(deviceId: String, bayType: DiffuserBayType, animType: AnimationType)
    fun openSetupViaSchedules(diffuserId: String)
    fun openDeviceOnboardingFlow(deviceId: String, diffuserModel: DiffuserModel, onboardingFlowId: Long)
    fun openRegularSetup()
    fun closeRegularSetup()
    fun closeDeviceSetup()
    fun cancelSetup()
    fun finishFlow()
    fun playVideo(videoUrl: String)
}
