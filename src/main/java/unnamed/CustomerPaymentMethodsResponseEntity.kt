package unnamed

import com.daldevio.rest.services.subscriptions.RechargePaymentMethodDto
import com.google.gson.annotations.SerializedName

/**
 * The subscription customer with the payment methods asked for (includePaymentMethods).
 */
data class CustomerPaymentMethodsResponseEntity(
    @SerializedName("id") val id: Long,
    @SerializedName("email") val email: String,
    @SerializedName("payment_methods") val paymentMethods: List<RechargePaymentMethodDto>?
)
