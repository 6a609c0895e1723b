package unnamed

import com.daldevio.datasources.entity.DataFragranceEntity

/**
 * The fragrance shown for one bay during fragrance set-up, with how its vial was recognised.
 */
data class BayFragranceState(
    val fragrance: DataFragranceEntity,
    val isSmartVial: Boolean,
    val vialId: String?,
    val isVialIdAutoDetected: Boolean = false,
)
