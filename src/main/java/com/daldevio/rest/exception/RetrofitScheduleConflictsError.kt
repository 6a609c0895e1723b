/*
 * Parses a schedule-conflict failure body into ScheduleConflictsErrorEntity, exposing conflicting
 * schedule IDs and per-schedule errors. A missing body or a failed conversion gives an entity with
 * message "Unknown error" and null errorData.
 */
package com.daldevio.rest.exception

import retrofit2.Response

class RetrofitScheduleConflictsError(response: Response<*>) :
    BaseRetrofitHttpException(response) {

    override fun parseError(response: Response<*>): RequestError {
        return try {
            response.errorBody()
                ?.let { httpClient.convert<ScheduleConflictsErrorEntity>(ScheduleConflictsErrorEntity::class.java, it) }
                ?: ScheduleConflictsErrorEntity().apply { message = "Unknown error" }
        } catch (e: Exception) {
            e.printStackTrace()
            ScheduleConflictsErrorEntity().apply { message = "Unknown error" }
        }
    }

}
