/*
 * A money amount with its currency code, made parcelable for Android and serializable, with the
 * BigDecimal routed through BigDecimalSerializer because kotlinx.serialization has no built-in
 * BigDecimal serializer.
 */
package com.daldevio.datasources.entity.shopify

import android.os.Parcelable
import com.daldevio.base.utility.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class ShopifyPriceData(
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
    val currencyCode: String,
): Parcelable
