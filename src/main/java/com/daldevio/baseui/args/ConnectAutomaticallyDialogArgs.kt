/*
 * Parcelable holder of an SSID and a request key, written by @Parcelize.
 */
package com.daldevio.baseui.args

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConnectAutomaticallyDialogArgs(
    val wifiSsid: String,
    val requestKey: String,
) : Parcelable
