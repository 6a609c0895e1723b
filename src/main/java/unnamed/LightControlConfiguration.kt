/*
 * Pairs a diffuser id with its current light settings and its controller in one data class with
 * read-only properties.
 */
package unnamed

import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

data class LightControlConfiguration(
    val diffuserId: String,
    val currentLightSettings: DiffuserLightSettings,
    val controller: DiffuserController
)
