/*
 * Models the Alexa account-link workflow as a closed set of states, where some states carry the
 * URL or codes that step needs.
 */
package com.daldevio.smarthome.alexa

sealed interface AlexaLinkWorkflowState {
    data object NotStarted : AlexaLinkWorkflowState
    data object ObtainingResources : AlexaLinkWorkflowState
    data class ObtainingPuraCode(val puraAuthUrl: String) : AlexaLinkWorkflowState
    /**
     * Holds the Alexa authorization code together with the state string that must be validated.
     */
    data class Linking(
        val alexaAuthCode: String,
        val stateToValidate: String
    ) : AlexaLinkWorkflowState
    data class ObtainingAlexaCode(val alexaAppUrl: String) : AlexaLinkWorkflowState
    data object Complete : AlexaLinkWorkflowState
}
