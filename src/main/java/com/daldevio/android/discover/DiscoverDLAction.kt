package com.daldevio.android.discover

import android.net.Uri
import com.daldevio.baseui.navigation.DeepLinkAction

/** An Explore deep link (https://<host>/discover/<item id>): the grouped-icon item to open. */
sealed class DiscoverDLAction : DeepLinkAction() {
    data class GroupedIcon(val id: String) : DiscoverDLAction()

    companion object {
        /** The item named by the segment after "discover"; null for a plain discover link. */
        fun fromDeepLink(uri: Uri?): DiscoverDLAction? {
            val segments = uri?.pathSegments ?: return null
            val id = segments.lastOrNull()?.takeIf { segments.size > 1 } ?: return null
            return GroupedIcon(id)
        }
    }
}
