package com.daldevio.designsystem.components.bottomsheet

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.daldevio.designsystem.theme.PuraTheme

/**
 * The design system's modal bottom sheet: the material layout driven by [sheetState].
 *
 * [onDismiss] runs once the sheet has settled hidden after it was shown (see
 * settleModalBottomSheet). A back press while the sheet is visible and [isCancelable] calls
 * [onCloseRequest], or hides the sheet when there is none. [dismissOnClickOutside], when given,
 * sets whether a scrim tap or swipe may close the sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ModalBottomSheetLayout(
    sheetContent: @Composable ColumnScope.() -> Unit,
    sheetState: ModalBottomSheetStateWrapper,
    modifier: Modifier = Modifier,
    sheetShape: Shape = RoundedCornerShape(
        topStart = PuraTheme.globalDimens.cornerRadiusXXXlarge,
        topEnd = PuraTheme.globalDimens.cornerRadiusXXXlarge,
    ),
    sheetBackgroundColor: Color = PuraTheme.colors.background,
    sheetGesturesEnabled: Boolean = false,
    onDismiss: (() -> Unit)? = null,
    onCloseRequest: (() -> Unit)? = null,
    isCancelable: Boolean = true,
    dismissOnClickOutside: Boolean? = null,
    content: @Composable () -> Unit = {},
) {
    val materialState = sheetState.modalBottomSheetState
    val wasExpandedBeforeHidden = remember { mutableStateOf(false) }
    val wasExpandedStateTriggered = remember { mutableStateOf(false) }

    if (dismissOnClickOutside != null) {
        LaunchedEffect(dismissOnClickOutside) {
            sheetState.allowCloseByOutsideClick = dismissOnClickOutside
        }
    }

    LaunchedEffect(materialState.targetValue, materialState.currentValue) {
        if (materialState.targetValue != ModalBottomSheetValue.Hidden) {
            // A new showing: the next settle to Hidden reports one dismissal.
            wasExpandedStateTriggered.value = true
            wasExpandedBeforeHidden.value = false
        } else {
            settleModalBottomSheet(
                targetValue = materialState.targetValue,
                currentValue = materialState.currentValue,
                sheetState = sheetState,
                onDismiss = onDismiss,
                wasExpandedBeforeTargetedValueChangedToHidden = wasExpandedBeforeHidden,
                wasExpandedStateTriggered = wasExpandedStateTriggered,
            )
        }
    }

    BackHandler(enabled = isCancelable && sheetState.isVisible()) {
        onCloseRequest?.invoke() ?: sheetState.hide()
    }

    androidx.compose.material.ModalBottomSheetLayout(
        sheetContent = sheetContent,
        modifier = modifier,
        sheetState = materialState,
        sheetGesturesEnabled = sheetGesturesEnabled,
        sheetShape = sheetShape,
        sheetBackgroundColor = sheetBackgroundColor,
        content = content,
    )
}
