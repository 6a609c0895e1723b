package com.daldevio.homeonboarding.homesetup

import androidx.compose.ui.platform.AbstractComposeView
import androidx.navigation.NavHostController

/**
 * The set-up's NavHostController, as the tests of its steps drive it: HomeSetupNavHost remembers it in the fragment's
 * composition, and Compose's NavHost keeps no view tag of it, so it is read from that composition's slots.
 */
internal fun HomeSetupFragment.navController(): NavHostController {
    val composition = AbstractComposeView::class.java.getDeclaredField("composition").apply { isAccessible = true }.get(requireView())!!
    val original = composition.javaClass.getDeclaredField("original").apply { isAccessible = true }.get(composition)
    val table = original.javaClass.getDeclaredField("slotTable").apply { isAccessible = true }.get(original)
    val slots = table.javaClass.getDeclaredField("slots").apply { isAccessible = true }.get(table) as Array<*>
    return slots.filterIsInstance<NavHostController>().distinct().single()
}
