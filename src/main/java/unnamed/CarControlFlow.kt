package unnamed

/**
 * Both fields have defaults, so an instance can exist before a diffuser is chosen.
 */
data class CarControlFlow(
    val diffuserType: DiffuserModel = DiffuserModel.UNKNOWN,
    val diffuserId: String = ""
)
