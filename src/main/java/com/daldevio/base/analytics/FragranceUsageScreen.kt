/*
 * Logs a screen view of the fragrance usage screen with no extra properties.
 */
package com.daldevio.base.analytics

class FragranceUsageScreen() : DefaultScreenViewedEvent("Fragrance Usage Screen")
