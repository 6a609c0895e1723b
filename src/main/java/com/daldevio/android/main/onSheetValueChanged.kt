/*
 * Runs clearSheetOnDismiss on every sheet value change, whichever value arrives.
 */
package com.daldevio.android.main

import androidx.compose.material.ModalBottomSheetValue

suspend fun onSheetValueChanged(
    value: ModalBottomSheetValue,
    clearSheetOnDismiss: () -> Unit
) {
    clearSheetOnDismiss()
}
