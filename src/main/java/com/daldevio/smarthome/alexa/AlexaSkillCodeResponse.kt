/*
 * Pairs a returned code with the state string sent alongside it.
 */
package com.daldevio.smarthome.alexa

data class AlexaSkillCodeResponse(
    val code: String,
    val state: String
)
