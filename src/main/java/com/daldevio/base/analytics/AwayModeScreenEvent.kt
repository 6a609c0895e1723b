/*
 * A screen-view analytics event whose screen name is always "Away Mode Screen".
 */
package com.daldevio.base.analytics

class AwayModeScreenEvent : DefaultScreenViewedEvent("Away Mode Screen")
