/*
 * Parcelable dialog arguments where only title is required; every other field defaults to null, so
 * callers set just the fields they use.
 */
package com.daldevio.baseui.args

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CustomDialogWithIconArgs(
    val title: String,
    val text: String? = null,
    val iconResource: Int? = null,
    val btnOutlinedText: String? = null,
    val btnFilledText: String? = null,
    val btnUnderlinedText: String? = null,
    val requestKey: String? = null,
) : Parcelable
