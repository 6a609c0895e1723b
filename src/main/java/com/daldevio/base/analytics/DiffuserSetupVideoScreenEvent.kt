/*
 * Screen-view event for the setup video screen, passing only its screen name.
 */
package com.daldevio.base.analytics

class DiffuserSetupVideoScreenEvent :
  DefaultScreenViewedEvent("Diffuser Setup Video Screen")
