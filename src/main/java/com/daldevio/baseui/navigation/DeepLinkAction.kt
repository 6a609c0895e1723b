package com.daldevio.baseui.navigation

import android.net.Uri

/**
 * Base of the actions a [DeepLinkParser] reads from a deep link (e.g. MainDLAction). A deep link is
 * acted on once: only the first consume call runs its block.
 */
abstract class DeepLinkAction {
    open val payload: Uri? = null
    open val inAppNavigation: Boolean = false
    private var isConsumed = false

    /** Hands the payload over the first time only. */
    fun consume(block: (Uri?) -> Unit) {
        if (!isConsumed) {
            isConsumed = true
            block(payload)
        }
    }

    /** Same, handing over the action itself and whether it came from in-app navigation. */
    fun consume(block: (DeepLinkAction, Boolean) -> Unit) {
        if (!isConsumed) {
            isConsumed = true
            block(this, inAppNavigation)
        }
    }
}
