/*
 * Update states, each keyed by the text OtaStatusData matches case-insensitively.
 */
package com.daldevio.datasources.entity.diffuser

enum class OtaStatusEnum(val shadowName: String) {
    START("Start"),
    PROGRESS("Progress"),
    FINISHED("Finished"),
    ERROR("Error"),
    UNKNOWN(""),
}
