/*
 * Carries a diffuser bay type and whether to turn that bay on.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType

data class DeviceTuneDefaultBayCommand(
    val bayType: DiffuserBayType,
    val turnOn: Boolean
) : StableComposeBase()
