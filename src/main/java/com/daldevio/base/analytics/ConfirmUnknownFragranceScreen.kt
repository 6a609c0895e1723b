/*
 * Screen view for confirming an unknown fragrance within the given flow.
 */
package com.daldevio.base.analytics

class ConfirmUnknownFragranceScreen(
  flow: AnalyticsAppFlow,
) : DefaultScreenViewedEvent("Unknown Fragrance - Confirm", flow)
