/*
 * Fallback subtype returned by AlexaSkillException.create for any code it doesn't map to another
 * type.
 */
package com.daldevio.smarthome.alexa

class UnableToConnectToAlexaException(errorCode: String, errorDescription: String?) :
    AlexaSkillException(errorCode, errorDescription)
