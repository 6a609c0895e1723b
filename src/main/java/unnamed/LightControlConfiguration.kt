package unnamed

/**
 * Holds the diffuser id, its current light settings and the active controller together.
 */
data class LightControlConfiguration(
    val diffuserId: String,
    val currentLightSettings: LightSettings,
    val controller: ActiveController
)
