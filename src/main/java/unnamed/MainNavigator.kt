/*
 * Extends ScreenNavigator with the main screen's own targets. Callers only say where to go, and
 * the implementer performs the navigation.
 */
package unnamed

import android.net.Uri
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel

/**
 * Navigation requests of the main screen (tabs, diffuser list, settings entries).
 */
interface MainNavigator : ScreenNavigator {
    /**
     * Callers without a link can call openAlexaSkill() thanks to the null default. Overrides
     * inherit this default and cannot declare another.
     */
    fun openAlexaSkill(appLinkUri: Uri? = null)
    fun openPermissions()
    fun openNotifications()
    fun openComposePlayground()
    fun openDeviceBay(deviceId: String, bayType: DiffuserBayType, animType: AnimationType)
    fun openFragranceForBay(
        diffuserId: String,
        model: DiffuserModel,
        selectedBay: DiffuserBayType,
        fragranceCode: String?,
        animType: AnimationType,
    )
    fun startDiffuserOnboarding(diffuserModel: DiffuserModel)
}
