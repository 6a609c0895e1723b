/*
 * Reports a scent notes view under a fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ScentNotesScreen : DefaultScreenViewedEvent("Scent Notes Screen")
