/*
 * AlexaSkillException subtype that AlexaSkillException.create returns for the access_denied error
 * code.
 */
package com.daldevio.smarthome.alexa

class AccessDeniedException(errorCode: String, errorDescription: String?) :
    AlexaSkillException(errorCode, errorDescription)
