/*
 * Data for a bottom sheet: a required message, plus a title, button text and icon that default to
 * null.
 */
package com.daldevio.base.entities

data class BottomSheetExceptionData(
    val message: String,
    val title: String? = null,
    val button: String? = null,
    val icon: Int? = null
)
