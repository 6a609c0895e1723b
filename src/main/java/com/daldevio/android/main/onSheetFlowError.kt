/*
 * Reacts to an error from a flow of ModalBottomSheetValue by running clearSheetOnDismiss, whatever
 * the error is.
 */
package com.daldevio.android.main

import androidx.compose.material.ModalBottomSheetValue

import kotlinx.coroutines.flow.FlowCollector

suspend fun onSheetFlowError(
    collector: FlowCollector<in ModalBottomSheetValue>,
    e: Throwable,
    clearSheetOnDismiss: () -> Unit
) {
    clearSheetOnDismiss()
}
