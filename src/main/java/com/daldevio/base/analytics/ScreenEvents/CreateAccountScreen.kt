/*
 * Records a view of the account creation screen, with one "service" property naming the sign-in
 * method passed in.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.DefaultScreenViewedEvent

class CreateAccountScreen(
    flow: AnalyticsAppFlow,
    authMethod: AuthMethod
) : DefaultScreenViewedEvent(
    screenName = "Create Account Screen",
    flow = flow,
    customProperties = serviceName(authMethod).let {
        mapOf("service" to it)
    }
) {
    private companion object {
        /**
         * The when is an expression with no else branch, so it must cover every AuthMethod
         * constant, and a new constant will not compile until it is mapped here.
         */
        private fun serviceName(authMethod: AuthMethod): String = authMethod.run {
            when (this) {
                AuthMethod.GOOGLE -> authMethod.serializedName
                AuthMethod.FACEBOOK -> authMethod.serializedName
                // Free-form sign-up is reported as "email" instead of its serialized name.
                AuthMethod.FREE_FORM -> "email"
                AuthMethod.APPLE -> authMethod.serializedName
            }
        }
    }
}
