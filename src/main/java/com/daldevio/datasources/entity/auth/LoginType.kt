/*
 * Sign-in method, parcelable for Android bundles and serializable with kotlinx.serialization.
 */
package com.daldevio.datasources.entity.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
enum class LoginType : Parcelable {
    GOOGLE, FACEBOOK, EMAIL_AND_PASSWORD
}
