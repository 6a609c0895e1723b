/*
 * Holds one shared listener whose two callbacks both return false without acting, and
 * getNoOpListener returns that same instance on every call.
 */
package unnamed

import com.bumptech.glide.load.engine.GlideException

/**
 * A listener that does nothing.
 */
private val NO_OP_LISTENER: vwd = object : vwd {
    // Takes the GlideException path and ignores every argument.
    override fun a(
        e: GlideException?,
        model: Any?,
        target: ipg,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun b(
        resource: Any,
        model: Any,
        target: ipg?,
        dataSource: r54,
        isFirstResource: Boolean,
    ): Boolean {
        return false
    }
}

fun getNoOpListener(): vwd {
    return NO_OP_LISTENER
}
