/*
 * Describes an error to display; isFatal defaults to false when omitted.
 */
package com.daldevio.smarthome.alexa

data class AlexaSkillErrorData(
    val errorTitle: String,
    val errorMessage: String,
    val isFatal: Boolean = false
)
