/*
 * Reports onboarding completion with the diffuser data and source screen, either of which may be
 * null.
 */
package com.daldevio.base.analytics

class OnboardingDone(
    source: DefaultScreenViewedEvent?,
    diffuser: DiffuserData?
) : DefaultAppEvent("Onboarding Done", diffuser = diffuser, source = source)
