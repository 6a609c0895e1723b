/*
 * One conflict entry: the existing schedule's ID from JSON key "existingSchedule" and its error
 * messages, printed as "Schedule ID: x; errors: a, b".
 */
package com.daldevio.rest.exception

import com.google.gson.annotations.SerializedName

class ScheduleConflictsErrorDescription {

    @SerializedName("existingSchedule")
    var scheduleId: String = ""
    @SerializedName("errors")
    var errors: List<String> = emptyList()

    override fun toString(): String {
        return "Schedule ID: $scheduleId; errors: ${errors.joinToString()}"
    }
}
