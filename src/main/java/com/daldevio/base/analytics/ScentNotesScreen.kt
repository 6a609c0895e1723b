/*
 * Screen-view event for the scent notes screen, identified only by its fixed name.
 */
package com.daldevio.base.analytics

class ScentNotesScreen : DefaultScreenViewedEvent("Scent Notes Screen")
