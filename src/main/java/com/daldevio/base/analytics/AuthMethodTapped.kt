/*
 * Button-tap event with the fixed text "Auth Method", recording which sign-in service was chosen.
 */
package com.daldevio.base.analytics

class AuthMethodTapped(
    source: DefaultScreenViewedEvent,
    authMethod: AuthMethod,
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = "Auth Method",
    customProperties = mapOf(
        "service" to when(authMethod) {
            AuthMethod.GOOGLE -> authMethod.serializedName
            AuthMethod.FACEBOOK -> authMethod.serializedName
            AuthMethod.APPLE -> authMethod.serializedName
            /**
             * Free-form sign-in is reported as "email" instead of by a serialized name.
             */
            AuthMethod.FREE_FORM -> "email"
        }
    )
)
