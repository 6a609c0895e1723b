/*
 * Defines the closed set of actions the diffuser details screen can receive: scanning a known or
 * unknown vial, showing or dismissing the skip-bay dialog, changing or saving a fragrance for a
 * bay, camera permission results and bottom sheet navigation.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

sealed interface DiffuserDetailsEvent {
    data object OnKnownScanFragranceVialClicked : DiffuserDetailsEvent
    data class OnUnKnownScanFragranceVialClicked(
        val vialId: String,
        val diffuserBayType: DiffuserBayType,
        val diffuserName: EmojiString?
    ) : DiffuserDetailsEvent

    data object OnShowSkipBayConfirmationDialog : DiffuserDetailsEvent

    data object OnDismissSkipBayConfirmationDialog : DiffuserDetailsEvent

    data object OnKnownChangeFragranceClicked : DiffuserDetailsEvent

    /**
     * Carries the bay the fragrance belongs to, and the saved data may be null.
     */
    data class OnFragranceSaved(
        val diffuserBayType: DiffuserBayType,
        val savedFragranceData: FragranceEntity2?
    ) : DiffuserDetailsEvent

    data object OnCameraPermissionGranted : DiffuserDetailsEvent

    data object OnCameraPermissionDenied : DiffuserDetailsEvent

    data class OnChangeBottomSheetScreenName(
        val selectedBottomSheetScreenName: Fragrance?
    ) : DiffuserDetailsEvent
}
