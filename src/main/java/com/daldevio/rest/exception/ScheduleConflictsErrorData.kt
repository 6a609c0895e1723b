/*
 * Holds the IDs of conflicting schedules and, for each existing schedule, its errors; both lists
 * default to empty.
 */
package com.daldevio.rest.exception

import com.google.gson.annotations.SerializedName

class ScheduleConflictsErrorData {

    @SerializedName("conflictingSchedules")
    var conflictingSchedules: List<String> = emptyList()
    @SerializedName("scheduleErrors")
    var scheduleErrorsDescription: List<ScheduleConflictsErrorDescription> = emptyList()

    /**
     * Prints both lists comma-joined on two lines, e.g. IDs a and b give "Conflicting schedule: a,
     * b"; an empty list leaves nothing after the colon.
     */
    override fun toString(): String {
        return """
            Conflicting schedule: ${conflictingSchedules.joinToString()}
            scheduleErrorsDescription: ${scheduleErrorsDescription.joinToString()}
        """.trimIndent()
    }
}
