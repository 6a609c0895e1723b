/*
 * Gson-mapped conflict details, holding the IDs of conflicting schedules and per-schedule error
 * descriptions, with a two-line toString.
 */
package com.daldevio.rest.entity.exception

import com.google.gson.annotations.SerializedName

class ScheduleConflictsErrorData {
    @SerializedName("conflictingSchedules")
    var conflictingSchedules: List<String?> = emptyList()

    @SerializedName("scheduleErrors")
    var scheduleErrorsDescription: List<ScheduleConflictsErrorDescription> = emptyList()

    /**
     * joinToString uses ", " separators, so IDs ["a", null] print as "a, null". trimIndent strips
     * the shared indentation and the blank first and last lines.
     */
    override fun toString(): String {
        return """
            Conflicting schedule: ${conflictingSchedules.joinToString()}
            scheduleErrorsDescription: ${scheduleErrorsDescription.joinToString()}
        """.trimIndent()
    }
}
