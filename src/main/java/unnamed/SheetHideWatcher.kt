/*
 * Polls every 50 ms until a hide is nearly done, then passes the start and target values to
 * SheetHideCallback on the main dispatcher.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package unnamed

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import com.daldevio.base.utility.LocalDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.SheetHideWatcher(
	targetValue: ModalBottomSheetValue?, currentValue: ModalBottomSheetValue?, sheetState: EffectCallback, onDismiss: (() -> Unit)?
) {
	// Only progress changes between checks. For example, Expanded to Hidden at progress 0.5 keeps
	// waiting and stops at 0.95. A target other than Hidden skips the wait.
	while (targetValue == ModalBottomSheetValue.Hidden && targetValue != currentValue && sheetState.progressBetween(
			ModalBottomSheetValue.Expanded, ModalBottomSheetValue.Hidden
		) < 0.95
	) {
		delay(50)
	}
	withContext(LocalDispatchers.main) { SheetHideCallback(currentValue, targetValue, onDismiss) }
}
