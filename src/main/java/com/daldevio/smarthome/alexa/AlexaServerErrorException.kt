/*
 * Returned by AlexaSkillException.create for the server_error and temporarily_unavailable codes.
 */
package com.daldevio.smarthome.alexa

class AlexaServerErrorException(errorCode: String, errorDescription: String?) :
    AlexaSkillException(errorCode, errorDescription)
