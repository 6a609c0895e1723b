/*
 * App event for opening the setup video; it takes no arguments and has a fixed name.
 */
package com.daldevio.base.analytics

class SetupVideoOpened : DefaultAppEvent("Setup Video Opened", null)
