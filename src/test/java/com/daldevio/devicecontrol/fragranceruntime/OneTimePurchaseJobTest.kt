package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.R
import com.daldevio.devicecontrol.RuntimeSheetOrderJobs
import com.daldevio.devicecontrol.RuntimeSheetWithUpcomingOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.State

/**
 * A home fragrance run down to its expected life, with a subscription order coming: the control screen's runtime sheet
 * offers adding the fragrance to that order; its product detail adds it once (one-time purchase) to the queued order.
 */
class OneTimePurchaseJobTest : RuntimeSheetOrderJobs() {

    @Test
    fun theLowFragranceIsAddedOnceToTheUpcomingOrder() {
        val job = RuntimeSheetWithUpcomingOrder("one-time")
        val screen = job.screen
        val activity = screen.activity
        // Once loaded, the sheet also suggests the shop's other home fragrances.
        assertTrue(screen.texts().containsAll(listOf("Citrus Grove", "Cedar Woods")))
        screen.tap(activity.getString(R.string.add_fragrance_to_upcoming_order, "Lavender Fields"))
        screen.tap(activity.getString(R.string.one_time_purchase))
        val addToOrder = activity.getString(R.string.add_to_upcoming_order, "")
        screen.tap(screen.texts().first { it.startsWith(addToOrder) })

        val charge = State.userByUid(job.uid)!!.charges.getValue(job.order.id.toInt())
        val items = charge.getAsJsonArray("line_items").map { it.asJsonObject.get("sku").asString to it.asJsonObject.get("type").asString }
        assertEquals(listOf("LAVS" to "SUBSCRIPTION", "LAVS" to "ONETIME"), items)
    }
}
