/*
 * Parses a batch-event failure body into a CarBatchedEventsResponseEntity, which is returned as
 * the RequestError. When there is no body, or the conversion throws, an entity built from "Unknown
 * error" is used instead.
 */
package com.daldevio.rest.exception

import com.daldevio.rest.services.cardiffusersetup.CarBatchedEventsResponseEntity
import retrofit2.Response
import timber.log.Timber

class RetrofitBatchEventError(response: Response<*>) :
    BaseRetrofitHttpException(response) {

    override fun parseError(response: Response<*>): RequestError {
        return try {
            response.errorBody()
                ?.let { httpClient.convert<CarBatchedEventsResponseEntity>(CarBatchedEventsResponseEntity::class.java, it) }
                ?: CarBatchedEventsResponseEntity("Unknown error")
        } catch (e: Exception) {
            Timber.d(this, "Error while parsing batch event error response.", e)
            CarBatchedEventsResponseEntity("Unknown error")
        }
    }

}
