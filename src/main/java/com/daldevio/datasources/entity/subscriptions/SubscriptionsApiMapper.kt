/*
 * Converts subscription REST response entities into the data layer's models, and converts a
 * shipping address back into an update request. Null strings become empty strings, null lists
 * become empty lists, and dates or prices that cannot be parsed become null or zero instead of
 * throwing. Charges follow one path: asOrder turns each line item into a Purchase through
 * asPurchase. It passes along the charge's raw schedule text and the auto-swap map, keyed by
 * subscription id, where a missing entry means auto-swap is off.
 */
package com.daldevio.datasources.entity.subscriptions

import com.daldevio.rest.services.subscriptions.CancellationReasonResponseEntity
import com.daldevio.rest.services.subscriptions.ChargeDto
import com.daldevio.rest.services.subscriptions.ChargeLineItemDto
import com.daldevio.rest.services.subscriptions.CustomerValuesResponseEntity
import com.daldevio.rest.services.subscriptions.EligibleOfferResponseEntity
import com.daldevio.rest.services.subscriptions.SubscriptionValueResponseEntity
import com.daldevio.rest.services.subscriptions.UpdateShippingAddressRequest
import unnamed.CustomerPaymentMethodsResponseEntity
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeParseException

/**
 * Null input and text that fails ISO local date-time parsing both give null, so callers cannot
 * tell them apart; text with a trailing zone offset also fails and gives null.
 */
fun parseLocalDateTime(value: String?): LocalDateTime? {
    if (value == null) return null

    return try {
        LocalDateTime.parse(value)
    } catch (e: DateTimeParseException) {
        null
    }
}

// CustomerPaymentMethodsResponseEntity

fun CustomerPaymentMethodsResponseEntity.asCustomerPaymentMethods(): CustomerPaymentMethods = CustomerPaymentMethods(
    id = id.toString(),
    email = email,
    paymentMethods = paymentMethods?.map { paymentMethod ->

        val addressIds = paymentMethod.include?.addresses?.map { it.id.toString() } ?: emptyList()

        // When the payment method has no include block or no address list, addressIds is an empty
        // list rather than null; the card's last4 value is stored as lastCardDigits.
        PaymentMethod(
            id = paymentMethod.id.toString(),
            addressIds = addressIds,
            paymentDetails = PaymentDetails(
                brand = paymentMethod.paymentDetails.brand,
                expMonth = paymentMethod.paymentDetails.expMonth,
                expYear = paymentMethod.paymentDetails.expYear,
                lastCardDigits = paymentMethod.paymentDetails.last4
            ),
        )
    }?: emptyList()
)

// CustomerValuesResponseEntity

fun CustomerValuesResponseEntity.asCustomerValues(): CustomerValuesDataModel {
    // If the grandfathered block is missing, the model still exists, with a null cancellation date
    // and activeAtCutoffDate false; an unparseable date also becomes null.
    return CustomerValuesDataModel(
        subscriptionDiscountGrandfathered = SubscriptionDiscountGrandfatheredDataModel(
            cancellationDate = this.subscriptionDiscountGrandfathered
                ?.cancellationDate
                ?.let(::parseLocalDateTime),
            activeAtCutoffDate = this.subscriptionDiscountGrandfathered
                ?.activeAtCutoffDate ?: false
        )
    )
}

// EligibleOfferResponseEntity

fun List<EligibleOfferResponseEntity>.asEligibleOffers(): List<EligibleOffer> {
    // Offers that map to null are removed by filterNotNull, so the result can be shorter than the
    // input list.
    return this.map {
        // Matching is on the exact raw type string. For pause, weeks falls back to 1 when it is
        // missing or not an integer, e.g. "3" gives 3 and "two" gives 1.
        when (it.type) {
            "skip" -> EligibleOffer.Skip(
                id = it.id,
                text = it.offerText,
                url = it.properties?.url,
                saveType = it.type,
            )
            "pause" -> EligibleOffer.Pause(
                id = it.id,
                text = it.offerText,
                url = it.properties?.url,
                weeks = it.properties?.weeks?.toIntOrNull() ?: 1,
                saveType = it.type,
            )
            "edit-ship-date" -> EligibleOffer.EditShipDate(
                id = it.id,
                text = it.offerText,
                url = it.properties?.url,
                saveType = it.type,
            )
            "edit-charge-frequency" -> EligibleOffer.EditShippingFrequency(
                id = it.id,
                text = it.offerText,
                url = it.properties?.url,
                saveType = it.type,
            )
            "monetary", "discount-redirect" -> EligibleOffer.Discount(
                id = it.id,
                text = it.offerText,
                url = it.properties?.url,
                discountCode = it.properties?.discountCode ?: "", // Possible to have blank string?
                saveType = it.type,
            )
            else -> {
                // An unknown type becomes a Redirect only when it has a url and neither a discount
                // code nor weeks; otherwise it maps to null and is dropped.
                if ((it.properties?.url != null) &&
                    (it.properties.discountCode == null) &&
                    (it.properties.weeks == null)
                ) {
                    EligibleOffer.Redirect(
                        id = it.id,
                        text = it.offerText,
                        url = it.properties?.url ?: "",
                        saveType = it.type,
                    )
                } else null
            }
        }
    }.filterNotNull()
}

// ChargeDto

fun ChargeDto.asOrder(
    autoSwapQueueWithSubsId: Map<String, SubscriptionValueResponseEntity>
): Order {
    // Here scheduledAt still refers to the raw string property, because the parsed local value of
    // the same name is declared later; each purchase receives that raw text and parses it itself.
    val lineItems = lineItems?.map { it.asPurchase(scheduledAt, autoSwapQueueWithSubsId) } ?.sortedWith(Purchase.soonerFirstComparator) ?: emptyList()
    // A null status reaches OrderStatus.fromRawValue as an empty string.
    val status = OrderStatus.fromRawValue(status ?: "")
    // The fields are passed by position in the constructor's order, and each null field becomes an
    // empty string; a missing address gives ShippingAddress.EMPTY.
    val shippingAddress = shippingAddress?.let {
        ShippingAddress(
            it.address1 ?: "",
            it.address2 ?: "",
            it.city ?: "",
            it.province ?: "",
            it.zip ?: "",
            it.country ?: "",
            it.firstName ?: "",
            it.lastName ?: "",
            it.phone ?: "",
        )
    } ?: ShippingAddress.EMPTY
    val scheduledAt = parseLocalDateTime(scheduledAt)
    // A missing price and a price that asPrice cannot parse both end up as zero.
    val totalPrice = totalPrice?.asPrice() ?: BigDecimal.ZERO

    val discountCodes = discountCodes?.map {
        // Null discount fields become empty strings, and a null rechargeDiscountId becomes 0.
        OrderDiscountCode(
            code = it.code ?: "",
            rechargeDiscountId = it.rechargeDiscountId ?: 0,
            amount = it.amount ?: "",
            type = it.type ?: "",
        )
    } ?: emptyList()

    return Order(
        id = id.toString(),
        status = status,
        addressId = addressId.toString(),
        shippingAddress = shippingAddress,
        email = email ?: "",
        scheduledAt = scheduledAt,
        purchases = lineItems,
        currencyCode = currencyCode ?: "",
        totalPrice = totalPrice,
        discountCodes = discountCodes
    )
}

/**
 * The exact decimal scale is kept, e.g. "12.50" stays 12.50. Blank or non-numeric text such as
 * "abc" gives zero instead of throwing.
 */
fun String.asPrice(): BigDecimal {
    return try {
        this.toBigDecimal()
    } catch (ex: NumberFormatException) {
        BigDecimal.ZERO
    }
}

// ChargeLineItemDto

fun ChargeLineItemDto.asPurchase(
    chargeScheduledAt: String?,
    autoSwapQueueWithSubsId: Map<String, SubscriptionValueResponseEntity>
): Purchase = Purchase(
    id = this.subscriptionId?.toString() ?: "",
    shopifyProductId = this.shopifyProductId ?: "",
    shopifyVariantId = this.shopifyVariantId ?: "",
    sku = this.sku ?: "",
    typeString = this.type ?: "",
    productType = this.productType,
    title = this.title ?: "",
    quantity = this.quantity ?: 0,
    priceString = this.price ?: "0",
    oneTimePriceString = this.oneTimePrice,
    orderIntervalFrequencyString = this.orderIntervalFrequency ?: "",
    orderIntervalUnitString = this.orderIntervalUnit,
    properties = this.properties?.map { Purchase.Property(it.name,it.value) } ?: emptyList(),
    nextChargeScheduledAt = parseLocalDateTime(chargeScheduledAt),
    autoSwapEnabled = autoSwapQueueWithSubsId[this.subscriptionId?.toString() ?: ""]?.autoSwapQueue ?: false,
)

// CancellationReasonResponseEntity
fun CancellationReasonResponseEntity.toDomain(): CancellationReasonDataModel {
    // Null key and value become empty strings; the optional fields are copied through unchanged,
    // including nulls.
    return CancellationReasonDataModel(
        key = this.key ?: "",
        value = this.value ?: "",
        secondaryQuestion = this.secondaryQuestion,
        primaryDisposition = this.primaryDisposition,
        productType = this.productType,
    )
}

// ShippingAddress

fun ShippingAddress.toRequest(): UpdateShippingAddressRequest {
    // The field names differ here: state maps to province and zipCode to zip.
    return UpdateShippingAddressRequest(
        address1 = this.address1,
        address2 = this.address2,
        city = this.city,
        province = this.state,
        zip = this.zipCode,
        country = this.country,
        firstName = this.firstName,
        lastName = this.lastName,
        phone = this.phone
    )
}
