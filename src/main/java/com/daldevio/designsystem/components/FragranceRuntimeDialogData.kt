/*
 * Carries the expected hours value for a fragrance runtime dialog.
 */
package com.daldevio.designsystem.components

data class FragranceRuntimeDialogData(val expectedHours: Int)
