/*
 * Holds one schedule's conflict entry: the ID read from the existingSchedule key and its error
 * strings.
 */
package com.daldevio.rest.entity.exception

import com.google.gson.annotations.SerializedName

class ScheduleConflictsErrorDescription {
    @SerializedName("existingSchedule")
    var scheduleId: String = ""

    @SerializedName("errors")
    var errors: List<String> = emptyList()

    override fun toString(): String {
        // For example, ID "s1" with errors ["x", "y"] prints "Schedule ID: s1; errors: x, y".
        return "Schedule ID: $scheduleId; errors: ${errors.joinToString()}"
    }
}
