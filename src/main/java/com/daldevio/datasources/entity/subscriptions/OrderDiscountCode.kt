/*
 * Holds a discount code applied to an order, passed between Android components as a Parcelable and
 * serializable with kotlinx.serialization.
 */
package com.daldevio.datasources.entity.subscriptions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class OrderDiscountCode(
    val code: String,
    val rechargeDiscountId: Int,
    val amount: String,
    val type: String
): Parcelable
