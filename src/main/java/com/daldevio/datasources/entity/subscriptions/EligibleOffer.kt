/*
 * Models the offers a subscription can receive as a sealed set of six immutable data classes, each
 * both Parcelable and kotlinx-serializable. Every offer carries an id, text, url and saveType;
 * Pause adds a week count and Discount a discount code.
 */
package com.daldevio.datasources.entity.subscriptions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Represents an eligible offer that can be applied to a subscription.
 */
@Serializable
sealed class EligibleOffer : Parcelable {
    abstract val id: String
    abstract val text: String
    /**
     * Nullable here so that most offers can omit it; every subclass except Redirect defaults it to
     * null.
     */
    abstract val url: String?
    abstract val saveType: String

    /**
     * weeks has no default, so it must be supplied when constructing or decoding a Pause.
     */
    @Parcelize
    @Serializable
    data class Pause(
        override val id: String,
        override val text: String,
        override val url: String? = null,
        val weeks: Int,
        override val saveType: String
    ) : EligibleOffer()

    @Parcelize
    @Serializable
    data class Discount(
        override val id: String,
        override val text: String,
        override val url: String? = null,
        val discountCode: String,
        override val saveType: String
    ) : EligibleOffer()

    /**
     * Redirect narrows url to a non-null String with no default, so decoding a Redirect without a
     * url fails.
     */
    @Parcelize
    @Serializable
    data class Redirect(
        override val id: String,
        override val text: String,
        override val url: String,
        override val saveType: String
    ) : EligibleOffer()

    @Parcelize
    @Serializable
    data class Skip(
        override val id: String,
        override val text: String,
        override val url: String? = null,
        override val saveType: String
    ) : EligibleOffer()

    @Parcelize
    @Serializable
    data class EditShipDate(
        override val id: String,
        override val text: String,
        override val url: String? = null,
        override val saveType: String
    ) : EligibleOffer()

    @Parcelize
    @Serializable
    data class EditShippingFrequency(
        override val id: String,
        override val text: String,
        override val url: String? = null,
        override val saveType: String
    ) : EligibleOffer()

    /**
     * Holds plain string constants in three blank-line-separated groups.
     */
    companion object {
        const val TYPE_DISCOUNT_REDIRECT = "discount-redirect"

        const val TYPE_PAUSE = "pause"
        const val TYPE_REDIRECT = "redirect"
        const val TYPE_SKIP = "skip"
        const val TYPE_EDIT_SHIP_DATE = "edit-ship-date"
        const val TYPE_EDIT_CHARGE_FREQUENCY = "edit-charge-frequency"

        const val TYPE_MONETARY = "monetary"
        const val TYPE_DIFFUSION_TIMER = "diffusion-timer"
        const val TYPE_ARTICLE = "article"
    }
}
