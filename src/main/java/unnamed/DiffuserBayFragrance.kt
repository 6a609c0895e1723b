package unnamed

import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.datasources.entity.DataFragranceEntity

/**
 * One bay of the control screen: its fragrance, intensity and how much fragrance is left.
 * The defaults stand for a bay whose device data has not arrived yet.
 */
data class DiffuserBayFragrance(
    val fragrance: DataFragranceEntity? = null,
    val isDiffuserBayDataLoaded: Boolean = false,
    val refilled: Long = 0,
    val intensity: FragranceIntensity = FragranceIntensity.MEDIUM,
    val fragranceRemainingPercentage: Int? = null,
    val fragranceRemainingExpectedDuration: String? = null,
    val isFragranceOut: Boolean = false,
    val isFragranceLow: Boolean = false,
    val wearingTimeSinceLastActivation: Long = 0,
    val activationTime: Long = 0,
    val isFragranceSet: Boolean = false,
    val isDataUpdated: Boolean = false,
    val showIntensityProgress: Boolean = false
)
