// Stand-in for the Seldevel Segment plugin (no registry serves it): joins the analytics timeline and does nothing.
package com.seldevel

import android.content.Context
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.platform.Plugin

class SeldevelPlugin(private val context: Context) : Plugin {
    override val type: Plugin.Type = Plugin.Type.Utility
    override lateinit var analytics: Analytics
}
