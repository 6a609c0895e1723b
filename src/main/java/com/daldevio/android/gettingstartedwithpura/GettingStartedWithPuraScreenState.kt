package com.daldevio.android.gettingstartedwithpura

import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent

/** What the getting-started list shows: loading, nothing (location range, error), or the loaded content. */
sealed class GettingStartedWithPuraScreenState {
    data object Loading : GettingStartedWithPuraScreenState()

    data object LocationRangeState : GettingStartedWithPuraScreenState()

    data object Error : GettingStartedWithPuraScreenState()

    data class Loaded(val content: GettingStartedWithPuraContent) : GettingStartedWithPuraScreenState()
}
