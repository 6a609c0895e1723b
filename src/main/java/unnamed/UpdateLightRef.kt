package unnamed

/**
 * Referenced method to update light settings with receiver binding.
 */
class UpdateLightRef(private val receiver: ScheduleSetupViewModel) : (DiffuserLightSettings) -> Unit {
    fun callUpdateLightSettings(settings: DiffuserLightSettings) {
        receiver.updateLightSettings(settings)
    }

    /**
     * Every invoke forwards settings to the receiver captured at construction.
     */
    override fun invoke(p1: DiffuserLightSettings) = callUpdateLightSettings(p1)
}
