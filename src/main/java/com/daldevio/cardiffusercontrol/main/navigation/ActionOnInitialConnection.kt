/*
 * Defines a closed set of two Parcelize-annotated cases, one carrying a callback and one without
 * data, so exhaustive when checks need no else branch.
 */
package com.daldevio.cardiffusercontrol.main.navigation

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

public sealed class ActionOnInitialConnection : Parcelable {
    @Parcelize
    public data class OpenDiffuserInfo(val action: () -> Unit) : ActionOnInitialConnection()

    @Parcelize
    public data object ShowSwapFragrance : ActionOnInitialConnection()
}
