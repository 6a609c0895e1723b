package com.daldevio.subscriptions.lists

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.ComposeScreen
import com.daldevio.android.semantics
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuser

/**
 * The queue card of the subscriptions tab's lists page opens the queue's own detail (the queue screen) with the queued fragrances;
 * the first, long-pressed and dragged below the second, moves there in the queue at the back end.
 */
@RunWith(StartRunner::class)
class QueueListJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theQueueOpensWithItsFragrancesAndADraggedOneChangesPlace() {
        signUpAndClaimOfficeDiffuser("subs17-queue")
        val lists = UserSessionScope.getOrCreateScope().get<ProductListsRepository>()
        val queue = runBlocking {
            lists.createProductList("Queue", ProductListType.QUEUE, listOf(ProductIdentifiers("7002", "8002"), ProductIdentifiers("7003", "8003")))
        }
        val activity = SubscriptionsTabHost().activity
        ComposeScreen.tap(activity, activity.getString(R.string.subscriptions_tab_lists))
        ComposeScreen.tap(activity, activity.getString(R.string.subscriptions_list_queue_name))
        val texts = ComposeScreen.texts(activity)
        val twoItems = activity.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, 2, 2)
        assertTrue(texts.toString(), twoItems in texts && "Citrus Grove" in texts && "Cedar Woods" in texts)

        drag(activity, "Citrus Grove", "Cedar Woods")
        assertEquals(listOf("8003", "8002"), runBlocking { lists.getProductListById(queue.listId) }.products.map { it.variantId })
    }

    /** Long-presses the row titled [from] and drags it down past the row titled [below], as a finger does, then lets go. */
    private fun drag(activity: Activity, from: String, below: String) {
        val root = activity.window.decorView
        fun centre(title: String) = root.semantics(layOut = true)
            .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == title } }.boundsInWindow.center
        val start = centre(from)
        val end = centre(below)
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, start.x, y, 0).also { root.dispatchTouchEvent(it) }.recycle()
        }
        fun frames(n: Int) = repeat(n) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
        send(MotionEvent.ACTION_DOWN, start.y)
        // The gesture detector takes the press on the main looper, then waits out the long press on a background timer (the real
        // clock): three seconds in slices, so a loaded machine still sees the press become a drag before the finger moves.
        repeat(30) { Thread.sleep(100); frames(1) }
        val steps = 20
        val distance = (end.y - start.y) * 1.5f
        for (i in 1..steps) {
            send(MotionEvent.ACTION_MOVE, start.y + distance * i / steps)
            frames(1)
        }
        send(MotionEvent.ACTION_UP, start.y + distance)
        ComposeScreen.settle()
    }
}
