/*
 * Parcelable main-screen arguments: an optional start tab and an optional MainDLAction, both
 * defaulting to null.
 */
package com.daldevio.android.main

import android.os.Parcelable
import com.daldevio.android.main.navigation.MainDLAction
import kotlinx.parcelize.Parcelize

@Parcelize
data class MainFragmentArgs(
    val startTab: MainScreenTab? = null,
    val mainDlAction: MainDLAction? = null
) : Parcelable
