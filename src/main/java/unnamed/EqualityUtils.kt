/*
 * Reports whether an Alexa link status equals DEFAULT; null gives false.
 */
package unnamed

internal fun isDefaultValue(status: AlexaLinkStatus?) =
    status == AlexaLinkStatus.DEFAULT
