/*
 * Carries a customer's email, nullable names and counts; it is both parcelable and serializable.
 */
package com.daldevio.datasources

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Both counts fall back to 0 when not supplied, including during deserialization.
 */
@Parcelize
@Serializable
data class CustomerData(
    val email: String,
    val firstName: String?,
    val lastName: String?,
    val subscriptionCount: Int = 0,
    val orderCount: Int = 0
) : Parcelable
