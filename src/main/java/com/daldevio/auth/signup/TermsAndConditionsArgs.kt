/*
 * Carries the login type into the terms dialog as a parcelable bundle argument.
 */
package com.daldevio.auth.signup

import android.os.Parcelable

import com.daldevio.datasources.entity.LoginType

import kotlinx.parcelize.Parcelize

@Parcelize
data class TermsAndConditionsArgs(
    val loginType: LoginType,
) : Parcelable
