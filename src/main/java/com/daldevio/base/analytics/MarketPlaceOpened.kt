/*
 * App event for opening the marketplace, passing null as the diffuser id.
 */
package com.daldevio.base.analytics

class MarketPlaceOpened : DefaultAppEvent("Marketplace opened", null)
