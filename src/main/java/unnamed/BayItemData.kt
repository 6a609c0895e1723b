/*
 * Holds the display values for one diffuser bay: fragrance image, wearing time, alerts and alpha
 * levels.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType

data class BayItemData(
    val bayType: DiffuserBayType,
    val fragranceImageUrl: String?,
    val fragrancePlaceholderColor: Int,
    val wearingTime: Long?,
    val showWearingTimeAsterisk: Boolean,
    val isFragranceLow: Boolean,
    val isActive: Boolean,
    val contentAlpha: Float,
    val fragranceRuntimeAlpha: Float? = null,
    val showPulseAnimation: Boolean = false,
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy, and is set once from
     * bayType.
     */
    val isSecondBay: Boolean = bayType == DiffuserBayType.SECOND_BAY
}
