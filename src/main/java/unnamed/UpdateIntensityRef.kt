package unnamed

import com.daldevio.base.entities.FragranceIntensity

/**
 * Referenced method to update fragrance intensity with receiver binding.
 */
class UpdateIntensityRef(private val receiver: ScheduleSetupViewModel) : (FragranceIntensity) -> Unit {
    fun callUpdateFragranceIntensity(intensity: FragranceIntensity) {
        receiver.updateFragranceIntensity(intensity)
    }

    /**
     * invoke and callUpdateFragranceIntensity behave alike; each forwards intensity to the held
     * receiver.
     */
    override fun invoke(p1: FragranceIntensity) = callUpdateFragranceIntensity(p1)
}
