/*
 * Records a tap on a sign-up-with-service button, with the source rebuilt from its screen name and
 * a "service" property naming the auth method.
 */
package com.daldevio.base.analytics

class SignUpWithServiceTapped(
    source: ScreenEvent,
    authMethod: AuthMethod,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
    customProperties = mapOf(
        "service" to when (authMethod) {
            AuthMethod.GOOGLE -> authMethod.serializedName
            AuthMethod.FACEBOOK -> authMethod.serializedName
            /**
             * Free-form sign-up is reported as "email" rather than by its serialized name.
             */
            AuthMethod.FREE_FORM -> "email"
            AuthMethod.APPLE -> authMethod.serializedName
        }
    )
)
