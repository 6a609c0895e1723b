package com.daldevio.devicecontrol.fragranceruntime

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.semantics
import com.daldevio.base.R
import com.daldevio.devicecontrol.RuntimeSheetOrderJobs
import com.daldevio.devicecontrol.RuntimeSheetWithUpcomingOrder
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.State

/**
 * A home fragrance run down to its expected life, with a subscription order coming: the runtime sheet's product detail of the
 * order's fragrance offers unsubscribing; the control screen runs it as its one-fragrance confirm sheet (the reasons and retention
 * offers steps are not part of the built app), and confirming cancels the queued order on the server, then shows the
 * cancelled-subscription sheet.
 */
class UnsubscribeJobTest : RuntimeSheetOrderJobs() {

    /** Taps the first node showing [text] after the one showing [heading] (the screen then settles in the next tap or waitFor). */
    private fun tapAfter(activity: Activity, heading: String, text: String) {
        val nodes = activity.window.decorView.semantics(layOut = true)
        fun SemanticsNode.shows(t: String) = t in config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        var node: SemanticsNode? = nodes.drop(nodes.indexOfFirst { it.shows(heading) }).first { it.shows(text) }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun theUpcomingOrderIsCancelled() {
        val job = RuntimeSheetWithUpcomingOrder("unsubscribe")
        val screen = job.screen
        val activity = screen.activity
        // The sheet lists the upcoming order's fragrances under its heading (the explore row below names the lavender too):
        // the order's lavender opens its detail, which offers unsubscribing.
        tapAfter(activity, activity.getString(R.string.subscriptions_tab_upcoming_orders), "Lavender Fields")
        screen.tap(activity.getString(R.string.swap_fragrance_unsubscribe_button_text))
        // One fragrance in the order: the sheet asks about it alone, already selected.
        screen.waitFor(activity.getString(R.string.unsubscribe_individual_fragrances_header))
        screen.tap(activity.getString(R.string.unsubscribe_select_fragrances_unsubscribe))
        screen.waitFor(activity.getString(R.string.cancelled_subscription_info_title))

        val charge = State.userByUid(job.uid)!!.charges.getValue(job.order.id.toInt())
        assertEquals("CANCELLED", charge.get("status").asString)
    }
}
