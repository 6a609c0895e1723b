/*
 * Adapts Material's modal bottom sheet to the app theme and to an EffectCallback wrapper that
 * holds the underlying ModalBottomSheetState. Two thin overloads forward every argument to the
 * Material layout. They differ only in whether the state is passed raw or taken from
 * bottomSheetState. The third overload adds a header with an optional drag handle and close
 * button. Each time the wrapper's current value changes, it starts SheetHideWatcher, which calls
 * onDismiss once a hide from an open position has nearly finished. All overloads default to
 * disabled gestures and an onSurface scrim at 40% alpha.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.safeGetValue
import kotlinx.coroutines.launch

/**
 * Takes a Material ModalBottomSheetState and forwards it unchanged. Only the defaults differ from
 * the Material component: small top corners and the theme's surface colors.
 */
@Composable
fun ModalBottomSheetLayout(
	sheetContent: @Composable ColumnScope.() -> Unit,
	modifier: Modifier = Modifier,
	sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
	sheetShape: Shape = RoundedCornerShape(
		topStart = dimensionResource(R.dimen.corner_radius_small), topEnd = dimensionResource(R.dimen.corner_radius_small)
	),
	sheetElevation: Dp = ModalBottomSheetDefaults.Elevation,
	sheetBackgroundColor: Color = AppTheme.colors.surface,
	sheetContentColor: Color = AppTheme.colors.onSurface,
	sheetGesturesEnabled: Boolean = false,
	scrimColor: Color = AppTheme.colors.onSurface.copy(
		alpha = 0.4f
	),
	content: @Composable () -> Unit
) {
	androidx.compose.material.ModalBottomSheetLayout(
		sheetContent = sheetContent,
		modifier = modifier,
		sheetState = sheetState,
		sheetGesturesEnabled = sheetGesturesEnabled,
		sheetShape = sheetShape,
		sheetElevation = sheetElevation,
		sheetBackgroundColor = sheetBackgroundColor,
		sheetContentColor = sheetContentColor,
		scrimColor = scrimColor,
		content = content
	)
}

/**
 * Same as the overload above, but the state is an EffectCallback, and its bottomSheetState is what
 * the Material layout drives.
 */
@Composable
fun ModalBottomSheetLayout(
	sheetContent: @Composable ColumnScope.() -> Unit,
	modifier: Modifier = Modifier,
	sheetState: EffectCallback = createSheetValueState(ModalBottomSheetValue.Hidden),
	sheetShape: Shape = RoundedCornerShape(
		topStart = dimensionResource(R.dimen.corner_radius_small), topEnd = dimensionResource(R.dimen.corner_radius_small)
	),
	sheetElevation: Dp = ModalBottomSheetDefaults.Elevation,
	sheetBackgroundColor: Color = AppTheme.colors.surface,
	sheetContentColor: Color = AppTheme.colors.onSurface,
	sheetGesturesEnabled: Boolean = false,
	scrimColor: Color = AppTheme.colors.onSurface.copy(
		alpha = 0.4f
	),
	content: @Composable () -> Unit
) {
	androidx.compose.material.ModalBottomSheetLayout(
		sheetContent = sheetContent,
		modifier = modifier,
		sheetState = sheetState.bottomSheetState,
		sheetGesturesEnabled = sheetGesturesEnabled,
		sheetShape = sheetShape,
		sheetElevation = sheetElevation,
		sheetBackgroundColor = sheetBackgroundColor,
		sheetContentColor = sheetContentColor,
		scrimColor = scrimColor,
		content = content
	)
}

/**
 * Draws a right-aligned circular close icon with no content description. Horizontal padding is
 * fixed to the theme's defaultElevation dimen; callers can raise the vertical padding, as the
 * header does with dimens.large.
 */
@Composable
fun ModalBottomSheetCloseButton(
	modifier: Modifier = Modifier, onClick: () -> Unit, verticalPadding: Dp = AppTheme.dimens.defaultElevation
) {
	Row(
		modifier = modifier.fillMaxWidth().padding(horizontal = AppTheme.dimens.defaultElevation, vertical = verticalPadding),
		horizontalArrangement = Arrangement.End,
		verticalAlignment = Alignment.CenterVertically
	) {
		IconButton(
			onClick = onClick,
			modifier = Modifier.size(AppTheme.dimens.closeButtonSize).clip(CircleShape)
				.background(AppTheme.colors.closeButtonBackground).padding(AppTheme.dimens.spacing)
		) {
			Icon(imageVector = Icons.Default.Close, contentDescription = null)
		}
	}
}

/**
 * Picks one of four results: drag handle plus close button, drag handle plus spacer, close button
 * alone, or nothing. For example, showDragHandle = true with onClose set and showCloseButton =
 * false draws only the close button, because a close action hides the handle unless
 * showCloseButton asks for both. With showCloseButton = true and onClose null, it draws the handle
 * and a spacer.
 */
@Composable
fun ModalBottomSheetHeader(
	modifier: Modifier = Modifier, showDragHandle: Boolean, onClose: (() -> Unit)?, showCloseButton: Boolean = false
) {
	if ((showDragHandle && onClose == null) || showCloseButton) {
		Column(
			modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
		) {
			Spacer(Modifier.height(AppTheme.dimens.small))
			BottomSheetDragHandle()
			if (showCloseButton && onClose != null) {
				ModalBottomSheetCloseButton(
					modifier, onClose, AppTheme.dimens.large
				)
			} else {
				Spacer(Modifier.height(AppTheme.dimens.medium))
			}
		}
	} else if (onClose != null) {
		ModalBottomSheetCloseButton(modifier, onClose)
	}
}

/**
 * Takes plain composable content instead of a ColumnScope lambda and wraps it with
 * ModalBottomSheetHeader. onDismiss comes from SheetHideWatcher, not from Material. sheetModifier
 * styles the inner sheet box; modifier styles the whole layout.
 */
@Composable
fun ModalBottomSheetLayout(
	bottomSheetContent: @Composable () -> Unit,
	modifier: Modifier = Modifier,
	sheetModifier: Modifier = Modifier,
	sheetState: EffectCallback = createSheetValueState(
		ModalBottomSheetValue.Hidden
	),
	sheetShape: Shape = RoundedCornerShape(
		topStart = dimensionResource(R.dimen.corner_radius_x_x_xlarge), topEnd = dimensionResource(R.dimen.corner_radius_x_x_xlarge)
	),
	onDismiss: (() -> Unit)? = null,
	showDragHandle: Boolean = false,
	onClose: (() -> Unit)? = null,
	headerOverContent: Boolean = false,
	sheetElevation: Dp = ModalBottomSheetDefaults.Elevation,
	sheetBackgroundColor: Color = AppTheme.colors.surface,
	sheetContentColor: Color = AppTheme.colors.onSurface,
	sheetGesturesEnabled: Boolean = false,
	showCloseButton: Boolean = false,
	scrimColor: Color = AppTheme.colors.onSurface.copy(
		alpha = 0.4f
	),
	content: @Composable () -> Unit
) {
	val sheetValue = sheetState.currentValue
	
	// Keyed on the wrapper's current value, so every value change restarts the effect and cancels
	// any watcher still polling. A watcher starts only when the wrapper reports Hidden.
	LaunchedEffect(sheetValue) {
		if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
			// Both values are read once and passed by value, so the watcher works on this snapshot
			// and only its progress check is re-read. The watcher accepts null for either value.
			val targetValue = safeGetValue { sheetState.bottomSheetState.targetValue }
			val currentValue = safeGetValue { sheetState.bottomSheetState.currentValue }
			// The polling loop runs on the IO dispatcher; SheetHideWatcher moves to the main
			// dispatcher before the callback.
			launch(
				LocalDispatchers.IO
			) {
				SheetHideWatcher(
					targetValue, currentValue, sheetState, onDismiss
				)
			}
		}
	}
	// A 1 dp minimum height keeps the sheet box nonzero even when bottomSheetContent draws
	// nothing.
	androidx.compose.material.ModalBottomSheetLayout(
		sheetContent = {
			Box(modifier = sheetModifier.heightIn(min = 1.dp).background(sheetBackgroundColor)) {
				// The header is drawn after the content and aligned top center, so it overlays the
				// content instead of pushing it down.
				if (headerOverContent) {
					Box(modifier = Modifier.fillMaxWidth().background(sheetBackgroundColor)) {
						bottomSheetContent()
						ModalBottomSheetHeader(
							Modifier.align(Alignment.TopCenter), showDragHandle, onClose, showCloseButton
						)
					}
				} else {
					// Otherwise the header takes its own space and the content starts below it.
					Column(modifier = Modifier.fillMaxWidth().background(sheetBackgroundColor)) {
						ModalBottomSheetHeader(
							showDragHandle = showDragHandle, onClose = onClose, showCloseButton = showCloseButton
						)
						bottomSheetContent()
					}
				}
			}
		},
		modifier = modifier,
		sheetState = sheetState.bottomSheetState,
		sheetGesturesEnabled = sheetGesturesEnabled,
		sheetShape = sheetShape,
		sheetElevation = sheetElevation,
		sheetBackgroundColor = sheetBackgroundColor,
		sheetContentColor = sheetContentColor,
		scrimColor = scrimColor,
		content = content
	)
}
