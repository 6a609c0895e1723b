package com.daldevio.base.utility

/**
 * A legacy vial code ("LAV") as the code of the home smart vial of the same fragrance ("LAVS"), as the shop's SKUs have it.
 */
fun String.mapLegacyVialToSmartVial(): String = this + "S"
