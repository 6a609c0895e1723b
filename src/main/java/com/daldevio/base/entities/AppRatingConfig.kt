/*
 * Holds two app-rating thresholds: a day count and an app-opening count.
 */
package com.daldevio.base.entities

class AppRatingConfig(val days: Int, val appOpenings: Int)
