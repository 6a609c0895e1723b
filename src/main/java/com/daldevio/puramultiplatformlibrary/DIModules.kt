/*
 * Registers a Koin module that supplies one shared SegmentAnalytics instance built by
 * getSegmentAnalytics.
 */
package com.daldevio.puramultiplatformlibrary

import com.daldevio.base.analytics.SegmentAnalytics
import com.daldevio.base.analytics.getSegmentAnalytics
import org.koin.dsl.module

val libraryModule = module {
    single<SegmentAnalytics> { getSegmentAnalytics() }

}
