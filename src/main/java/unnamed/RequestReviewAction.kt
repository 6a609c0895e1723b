/*
 * Creates a Boolean deferred and passes it to InAppReviewActivity.b.b. It then starts the activity
 * made from the context and scope, and suspends until the deferred completes.
 */
package unnamed

import android.content.Context
import com.seldevel.ui.InAppReviewActivity

class RequestReviewAction(
    private val params: Map<String, Any>?,
    private val context: Context,
    private val scope: ActionScope
) : Action {

    companion object {
        const val TYPE = "@seldevel/request-review"
    }

    override suspend fun execute() {
        val reviewResult = newDeferred<Boolean>()
        InAppReviewActivity.b.b(reviewResult)
        context.startActivity(InAppReviewActivity.b.a(context, scope))
        reviewResult.await()
    }
}
