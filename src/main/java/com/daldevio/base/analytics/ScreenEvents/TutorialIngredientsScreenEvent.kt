/*
 * Fixed-name event passing only "Tutorial - Ingredients Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialIngredientsScreenEvent :
    DefaultScreenViewedEvent("Tutorial - Ingredients Screen")
