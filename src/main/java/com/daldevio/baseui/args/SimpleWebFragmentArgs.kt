/*
 * Parcelable arguments with required url and indicatorType and nullable title; IndicatorType must
 * be a type @Parcelize can write.
 */
package com.daldevio.baseui.args

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import unnamed.IndicatorType

@Parcelize
data class SimpleWebFragmentArgs(
    val url: String,
    val title: String?,
    val indicatorType: IndicatorType
) : Parcelable
