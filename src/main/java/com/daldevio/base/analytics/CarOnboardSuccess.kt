/*
 * Records a completed car onboarding as an app event tied to the diffuser.
 */
package com.daldevio.base.analytics

class CarOnboardSuccess(diffuser: DiffuserData) : DefaultAppEvent("Car Onboard Success", diffuser = diffuser)
