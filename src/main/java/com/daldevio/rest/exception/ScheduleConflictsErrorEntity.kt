/*
 * Top-level body of a schedule-conflict error; toString prints the message and errorData, showing
 * "null" when no detail object was parsed.
 */
package com.daldevio.rest.exception

import com.google.gson.annotations.SerializedName

class ScheduleConflictsErrorEntity : RequestError {

    @SerializedName("errorData")
    var errorData: ScheduleConflictsErrorData? = null
    @SerializedName("message")
    var message: String = ""

    override fun toString(): String {
        return "Message: $message; errorData: $errorData"
    }

}
