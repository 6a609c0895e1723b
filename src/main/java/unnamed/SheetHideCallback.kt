/*
 * Invokes onDismiss only for a change from Expanded or HalfExpanded to Hidden. Any other pair,
 * including nulls, does nothing, so Hidden to Hidden never dismisses.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package unnamed

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.SheetHideCallback(
	previous: ModalBottomSheetValue?, next: ModalBottomSheetValue?, onDismiss: (() -> Unit)?
) {
	if (previous == ModalBottomSheetValue.Expanded || previous == ModalBottomSheetValue.HalfExpanded) {
		if (next == ModalBottomSheetValue.Hidden) {
			onDismiss?.invoke()
		}
	}
}
