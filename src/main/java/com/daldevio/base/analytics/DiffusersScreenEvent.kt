/*
 * Screen-view event for the diffusers screen, reported under the given flow.
 */
package com.daldevio.base.analytics

class DiffusersScreenEvent(flow: AnalyticsAppFlow): DefaultScreenViewedEvent("Diffusers Screen", flow)
