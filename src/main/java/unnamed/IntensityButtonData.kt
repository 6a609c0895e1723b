package unnamed

import com.daldevio.base.entities.FragranceIntensity

/** State of the control screen's intensity button; with revealOnFirstClick the first tap only shows the intensity name. */
data class IntensityButtonData(
    val intensity: FragranceIntensity,
    val isInactive: Boolean,
    val showLevelsWhenInactive: Boolean,
    val revealOnFirstClick: Boolean,
    val isLoading: Boolean,
    val isEnabled: Boolean,
    val onClick: () -> Unit
) {
    companion object {
        val preview = IntensityButtonData(FragranceIntensity.MEDIUM, false, false, false, false, true) {}
    }
}
