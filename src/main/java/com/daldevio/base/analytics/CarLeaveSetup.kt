/*
 * Records leaving car setup as a plain app event for the given diffuser.
 */
package com.daldevio.base.analytics

class CarLeaveSetup(diffuser: DiffuserData) : DefaultAppEvent("Car Leave setup", diffuser = diffuser)
