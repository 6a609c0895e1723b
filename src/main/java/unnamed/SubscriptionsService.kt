/*
 * Declares the suspend HTTP calls for subscription charges (orders), subscriptions and their
 * values, one-time purchases, promo codes, shipping addresses, payment-info emails, customer data,
 * cancellation reasons and offers, and product recommendations and search. Each method returns
 * Retrofit's Response wrapper, so a non-2xx answer arrives as a Response and callers must check
 * its status; only network failures throw. Paths are relative and resolve against the base URL the
 * Retrofit instance is built with. The cancellation calls chain: primary reasons, then secondary
 * reasons by a primary reason id, then eligible offers by a secondary reason id.
 */
package unnamed

import com.daldevio.rest.services.subscriptions.ApplyPromoCodeRequest
import com.daldevio.rest.services.subscriptions.CancelChargeRequestEntity
import com.daldevio.rest.services.subscriptions.CancelChargeResponseEntity
import com.daldevio.rest.services.subscriptions.CancelSubscriptionRequest
import com.daldevio.rest.services.subscriptions.CancellationReasonResponseEntity
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.rest.services.subscriptions.CreateSubscriptionResponseEntity
import com.daldevio.rest.services.subscriptions.CustomerValuesResponseEntity
import com.daldevio.rest.services.subscriptions.EligibleOfferResponseEntity
import com.daldevio.rest.services.subscriptions.FragranceRecommendationRequestEntity
import com.daldevio.rest.services.subscriptions.FragranceRecommendationResponseEntity
import com.daldevio.rest.services.subscriptions.GetChargesResponseEntity
import com.daldevio.rest.services.subscriptions.GetCustomerHashRequestEntity
import com.daldevio.rest.services.subscriptions.GetCustomerHashResponseEntity
import com.daldevio.rest.services.subscriptions.KlevuSearchRequestEntity
import com.daldevio.rest.services.subscriptions.KlevuSearchResponseEntity
import com.daldevio.rest.services.subscriptions.OneTimePurchaseRequestEntity
import com.daldevio.rest.services.subscriptions.OneTimePurchaseResponseEntity
import com.daldevio.rest.services.subscriptions.RemovePromoCodeRequest
import com.daldevio.rest.services.subscriptions.SendEditPaymentInfoEmailRequest
import com.daldevio.rest.services.subscriptions.SnoozeChargeRequest
import com.daldevio.rest.services.subscriptions.SubscriptionValueResponseEntity
import com.daldevio.rest.services.subscriptions.UpdateShippingAddressRequest
import com.daldevio.rest.services.subscriptions.UpdateShippingFrequencyRequest
import com.daldevio.rest.services.subscriptions.UpdateSubscriptionRequestEntity
import com.daldevio.rest.services.subscriptions.UpdateSubscriptionResponseEntity
import com.daldevio.rest.services.subscriptions.UpdateSubscriptionValuesRequestEntity
import com.daldevio.rest.services.subscriptions.UpdateSubscriptionValuesResponseEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for subscriptions, orders (charges), cancellation flows and product search.
 */
interface SubscriptionsService {
    /**
     * Takes no arguments, so which charges come back is decided by the server.
     */
    @GET("subscriptions/charges")
    suspend fun getCharges(): Response<GetChargesResponseEntity>

    /**
     * Retrofit URL-encodes orderId into the path by default, and the body carries the cancellation
     * details.
     */
    @POST("subscriptions/charges/{orderId}/cancel")
    suspend fun cancelCharge(
        @Path("orderId") orderId: String,
        @Body requestEntity: CancelChargeRequestEntity
    ): Response<CancelChargeResponseEntity>

    /**
     * Ships a charge at once with no request body; a Unit response means only the status code
     * tells success.
     */
    @POST("subscriptions/charges/{orderId}/ship")
    suspend fun shipNow(@Path("orderId") orderId: String): Response<Unit>

    /**
     * time is the local date-time the change is made at, as ISO_LOCAL_DATE_TIME.
     */
    @POST("subscriptions/charges/{orderId}/snooze")
    suspend fun snoozeCharge(
        @Path("orderId") orderId: String,
        @Query("time") time: String,
        @Body requestEntity: SnoozeChargeRequest
    ): Response<Unit>

    /**
     * PUT sets the charge's frequency to the value in the body.
     */
    @PUT("subscriptions/charges/{orderId}/frequency")
    suspend fun updateShippingFrequency(
        @Path("orderId") orderId: String,
        @Body requestEntity: UpdateShippingFrequencyRequest
    ): Response<Unit>

    /**
     * Creates a subscription from the body, and the response entity carries what the server
     * created.
     */
    @POST("subscriptions")
    suspend fun createSubscription(@Body requestEntity: CreateSubscriptionRequestEntity): Response<CreateSubscriptionResponseEntity>

    /**
     * Updates one subscription, chosen by the id in the path, with the body's fields.
     */
    @PUT("subscriptions/{subscriptionId}")
    suspend fun updateSubscription(
        @Path("subscriptionId") subscriptionId: String,
        @Body requestEntity: UpdateSubscriptionRequestEntity
    ): Response<UpdateSubscriptionResponseEntity>

    /**
     * Cancels one subscription by id; the body gives the cancellation details, and only the status
     * comes back.
     */
    @POST("subscriptions/{subscriptionId}/cancel")
    suspend fun cancelSubscription(
        @Path("subscriptionId") subscriptionId: String,
        @Body requestEntity: CancelSubscriptionRequest
    ): Response<Unit>

    /**
     * subscriptionIds is a comma-separated list; the answer maps each id to its values.
     */
    @GET("subscriptions/values")
    suspend fun getSubscriptionValues(@Query("ids") subscriptionIds: String): Response<Map<String, SubscriptionValueResponseEntity>>

    /**
     * Writes one subscription's values by id; getSubscriptionValues is the batched read of the
     * same data.
     */
    @PUT("subscriptions/{subscriptionId}/values")
    suspend fun updateSubscriptionValues(
        @Path("subscriptionId") subscriptionId: String,
        @Body requestEntity: UpdateSubscriptionValuesRequestEntity
    ): Response<UpdateSubscriptionValuesResponseEntity>

    /**
     * Adds a one-time purchase; the response entity describes the purchase that was added.
     */
    @POST("subscriptions/onetimes")
    suspend fun addOneTimePurchase(@Body requestEntity: OneTimePurchaseRequestEntity): Response<OneTimePurchaseResponseEntity>

    /**
     * DELETE by the one-time purchase's id, with no body.
     */
    @DELETE("subscriptions/onetimes/{id}")
    suspend fun removeOneTimePurchase(@Path("id") id: String): Response<Unit>

    /**
     * The promo code is applied per shipping address: the path takes an address id, not an order
     * id.
     */
    @POST("subscriptions/addresses/{addressId}/promo")
    suspend fun applyPromoCode(
        @Path("addressId") addressId: String,
        @Body requestEntity: ApplyPromoCodeRequest
    ): Response<Unit>

    /**
     * Unlike applyPromoCode, no id is in the path, so everything that identifies the code goes in
     * the body.
     */
    @POST("subscriptions/promo/remove")
    suspend fun removePromoCode(@Body requestEntity: RemovePromoCodeRequest): Response<Unit>

    /**
     * PUT replaces the shipping address with the given id by the body's contents.
     */
    @PUT("subscriptions/addresses/{addressId}")
    suspend fun updateShippingAddress(
        @Path("addressId") addressId: String,
        @Body requestEntity: UpdateShippingAddressRequest
    ): Response<Unit>

    /**
     * Asks the server to send the edit-payment-info email; the app gets back only a status.
     */
    @POST("subscriptions/payment/email")
    suspend fun sendEditPaymentInfoEmail(@Body requestEntity: SendEditPaymentInfoEmailRequest): Response<Unit>

    /**
     * A POST is used for this read, so the request entity travels in the body and the hash comes
     * back in the response.
     */
    @POST("subscriptions/customer")
    suspend fun getCustomerHash(@Body requestEntity: GetCustomerHashRequestEntity): Response<GetCustomerHashResponseEntity>

    /**
     * Fetches customer-level values, the counterpart of the per-subscription values above.
     */
    @GET("subscriptions/customer/values")
    suspend fun getCustomerValues(): Response<CustomerValuesResponseEntity>

    /**
     * First step of the cancellation survey: the top-level reasons.
     */
    @GET("subscriptions/cancellation/reasons")
    suspend fun getPrimaryCancellationReasons(): Response<List<CancellationReasonResponseEntity>>

    /**
     * Second step: the reasons under one primary reason, whose id fills the path.
     */
    @GET("subscriptions/cancellation/reasons/{primaryReasonId}")
    suspend fun getSecondaryCancellationReasons(
        @Path("primaryReasonId") primaryCancellationReasonId: String
    ): Response<List<CancellationReasonResponseEntity>>

    /**
     * Third step: the secondary reason's id goes in the reasonId query parameter, and the offers
     * for it come back.
     */
    @GET("subscriptions/cancellation/offers")
    suspend fun getEligibleOffers(
        @Query("reasonId") secondaryCancellationReasonId: String
    ): Response<List<EligibleOfferResponseEntity>>

    /**
     * Sends the request entity as a POST body and returns the recommended fragrances.
     */
    @POST("products/recommendations")
    suspend fun getFragranceRecommendations(
        @Body requestEntity: FragranceRecommendationRequestEntity
    ): Response<FragranceRecommendationResponseEntity>

    /**
     * Product search under products/, with the search request in a POST body.
     */
    @POST("products/search")
    suspend fun klevuSearch(@Body requestEntity: KlevuSearchRequestEntity): Response<KlevuSearchResponseEntity>
}
