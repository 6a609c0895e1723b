package com.daldevio.base.utility

import android.content.Context
import android.content.Intent
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.analytics.ShareFragranceTapped

/**
 * Opens the system share sheet with the fragrance's product page and hands the caller a
 * generator for the share-tapped event: the caller passes its screen event (second argument
 * unused) and logs what comes back.
 */
fun shareFragrance(
    context: Context,
    productHandle: String?,
    fragranceCode: String?,
    logEvent: ((Any?, Any?) -> AnalyticsEvent) -> Unit,
) {
    // Without a product handle the brand page is shared.
    val url = if (productHandle.isNullOrBlank()) UrlUtil.PURA_DEFAULT_URL else "${UrlUtil.PURA_DEFAULT_URL}/products/$productHandle"
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
    }
    context.startActivity(
        Intent.createChooser(sendIntent, context.getString(R.string.global_share))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
    logEvent { screen, _ -> ShareFragranceTapped(screen as ScreenEvent, fragranceCode.orEmpty()) }
}
