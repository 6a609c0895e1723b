package unnamed

/** Which optional controls the immersive control screen shows for the diffuser model. */
data class ImmersiveFlags(
    val showLightSettings: Boolean = false,
    val showBacklight: Boolean = false,
    val showAlternatingSetting: Boolean = false
)
