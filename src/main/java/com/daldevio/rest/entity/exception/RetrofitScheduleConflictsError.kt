/*
 * HTTP exception for schedule-conflict responses that parses the body into a
 * ScheduleConflictsErrorEntity for the base error field.
 */
package com.daldevio.rest.entity.exception

import retrofit2.Response

class RetrofitScheduleConflictsError(
    response: Response<*>
) : BaseRetrofitHttpException(response) {
    /**
     * An absent body, a null result or a parsing exception each yield an entity with message
     * "Unknown error" and null errorData.
     */
    override fun parseError(response: Response<*>): RequestError {
        return try {
            (response.errorBody()?.let { httpClient.fromJson(ScheduleConflictsErrorEntity::class.java, it) })
                ?: ScheduleConflictsErrorEntity().apply {
                    message = "Unknown error"
                }
        } catch (e: Exception) {
            e.printStackTrace()
            ScheduleConflictsErrorEntity().apply {
                message = "Unknown error"
            }
        }
    }
}
