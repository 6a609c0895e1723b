/*
 * Car setup restart event with no diffuser, passing a null typed as String? instead.
 */
package com.daldevio.base.analytics

class CarRestartSetup : DefaultAppEvent("Car Restart setup", null as String?)
