package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.R
import com.daldevio.devicecontrol.RuntimeSheetOrderJobs
import com.daldevio.devicecontrol.RuntimeSheetWithUpcomingOrder
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.State

/**
 * A home fragrance run down to its expected life, with a subscription order coming: the runtime sheet's "need it sooner"
 * opens the ship-now sheet for that order; placing it ships the order now and the sheet shows its success step.
 */
class ShipNowJobTest : RuntimeSheetOrderJobs() {

    @Test
    fun theUpcomingOrderShipsNow() {
        val job = RuntimeSheetWithUpcomingOrder("ship-now")
        val screen = job.screen
        val activity = screen.activity
        screen.tap(activity.getString(R.string.ship_now_ship_it_title))
        screen.tap(activity.getString(R.string.ship_now_place_order_button))
        screen.waitFor(activity.getString(R.string.ship_now_success_title))

        val charge = State.userByUid(job.uid)!!.charges.getValue(job.order.id.toInt())
        assertEquals("PENDING", charge.get("status").asString)
        assertEquals(1, charge.get("shipments_count").asInt)
    }
}
