package com.daldevio.designsystem.components

/**
 * ScreenState compares by its string, so any ScreenState built from the same text equals these.
 */
object ScreenStateDefaults {

    /**
     * [ScreenState] When Loading Content.
     */
    val screenStateProgress: ScreenState = ScreenState("PROGRESS")

    /**
     * [ScreenState] When No Data Exists.
     */
    val screenStateEmpty: ScreenState = ScreenState("EMPTY")

    /**
     * [ScreenState] When Offline
     */
    val screenStateOffline: ScreenState = ScreenState("OFFLINE")

    /**
     * [ScreenState] When Data Can Be Shown
     */
    val screenStateContent: ScreenState = ScreenState("CONTENT")
}
