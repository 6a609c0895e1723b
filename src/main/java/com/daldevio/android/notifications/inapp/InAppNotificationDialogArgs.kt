/*
 * Holds the image, title, message, button text and an optional deeplink, made Parcelable by
 * @Parcelize.
 */
package com.daldevio.android.notifications.inapp

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InAppNotificationDialogArgs(
    val image: String,
    val title: String,
    val message: String,
    val button: String,
    val deeplink: String?
) : Parcelable
