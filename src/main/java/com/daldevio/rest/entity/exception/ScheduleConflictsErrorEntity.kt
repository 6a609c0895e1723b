/*
 * Schedule-conflict error body, holding a message plus optional nested ScheduleConflictsErrorData.
 */
package com.daldevio.rest.entity.exception

import com.google.gson.annotations.SerializedName

class ScheduleConflictsErrorEntity : RequestError {
    @SerializedName("errorData")
    var errorData: ScheduleConflictsErrorData? = null

    @SerializedName("message")
    var message: String = ""

    /**
     * A null errorData prints as "errorData: null". Otherwise the data's multi-line toString is
     * embedded.
     */
    override fun toString(): String {
        return "Message: $message; errorData: $errorData"
    }
}
