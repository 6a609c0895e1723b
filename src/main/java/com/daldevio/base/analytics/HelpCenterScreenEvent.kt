/*
 * Logs a screen-viewed event under the name "Help Center Screen".
 */
package com.daldevio.base.analytics

class HelpCenterScreenEvent : DefaultScreenViewedEvent("Help Center Screen")
