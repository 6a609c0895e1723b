/*
 * Implements ResourceProvider over a weakly held Context, so the provider does not keep that
 * Context alive. Once the Context is collected, every lookup returns an empty string instead of
 * failing.
 */
package com.daldevio.base.utility

import android.content.Context
import java.lang.ref.WeakReference

class ResourceProviderImpl(context: Context) : ResourceProvider {

    private val context  = WeakReference<Context>(context)

    override fun getQuantityString(resourceId: Int, quantity: Int): String {
        val context: Context = context.get() ?: return ""
        return context.resources?.getQuantityString(resourceId, quantity) ?: ""
    }

    override fun getString(resourceId: Int): String {
        val context: Context = context.get() ?: return ""
        return context.getString(resourceId) ?: ""
    }

    /**
     * With no args, the plain getString is used, so format specifiers in the resource stay as
     * written.
     */
    override fun getString(resourceId: Int, vararg args: Any): String {
        val context: Context = context.get() ?: return ""
        return if (args.isEmpty()) {
            context.getString(resourceId) ?: ""
        } else{
            context.getString(resourceId, *args) ?: ""
        }
    }
}
