/*
 * Parcelable dialog arguments; dismiss-button text and request key may be null, the other texts
 * are required.
 */
package com.daldevio.baseui.args

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CustomDialogArgs(
    val title: String,
    val text: String,
    val btnConfirmText: String,
    val btnDismissText: String?,
    val requestKey: String?,
) : Parcelable
