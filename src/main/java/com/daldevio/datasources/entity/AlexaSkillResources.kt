/*
 * Groups the Alexa app and web URLs, an auth URL and a state string.
 */
package com.daldevio.datasources.entity

data class AlexaSkillResources(
    val alexaAppUrl: String,
    val alexaWebUrl: String,
    val puraAuthUrl: String,
    val state: String
)
