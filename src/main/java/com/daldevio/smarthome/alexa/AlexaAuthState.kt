/*
 * States an Alexa authorization flow can be in. The data classes carry either a URL to open or the
 * received auth code together with the state value it must be validated against.
 */
package com.daldevio.smarthome.alexa

sealed interface AlexaAuthState {
    data object NotStarted : AlexaAuthState
    data class ObtainingAcmeCode(val acmeAuthUrl: String) : AlexaAuthState
    data class ObtainingAlexaCode(val alexaAppUrl: String) : AlexaAuthState
    data class Linking(val alexaAuthCode: String, val stateToValidate: String) : AlexaAuthState
    data object ObtainingResources : AlexaAuthState
    data object Complete : AlexaAuthState
}
