/*
 * Helpers for drawable resources, lifecycle lookup and permission checks. The two lookup helpers
 * turn a null result into an IllegalStateException that names the resource ID. inflateDrawable
 * opens the drawable's XML and finds its root element. Below API 24 it sends vector and
 * animated-vector roots to their own inflaters, and every other case falls back to the themed
 * lookup. The XML parser is closed on every path.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Xml
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

fun getDrawableOrThrow(context: Context, @DrawableRes resId: Int): Drawable {
    // checkNotNull throws IllegalStateException when dx.b returns null; the message lambda runs
    // only in that case.
    return checkNotNull(dx.b(context, resId)) {
        "Invalid resource ID: $resId"
    }
}

fun getThemedDrawableOrThrow(resources: Resources, @DrawableRes resId: Int, theme: Resources.Theme?): Drawable {
    // Same pattern as above, with the theme passed through unchanged, including null.
    return checkNotNull(v0e.e(resources, resId, theme)) {
        "Invalid resource ID: $resId"
    }
}

/**
 * Walks down the ContextWrapper chain through baseContext until it finds a LifecycleOwner and
 * returns its lifecycle. Example: a plain wrapper around an owning activity yields the activity's
 * lifecycle after one step.
 */
fun findLifecycle(context: Context): Lifecycle? {
    var currentContext: Context? = context
    while (true) {
        when (currentContext) {
            is LifecycleOwner -> return currentContext.lifecycle
            // The LifecycleOwner case is tested first, so a wrapper that is also an owner returns
            // at once. A non-wrapper context, or a null baseContext, ends the walk with null.
            !is ContextWrapper -> return null
            else -> currentContext = currentContext.baseContext
        }
    }
}

@Throws(IOException::class, XmlPullParserException::class)
fun inflateDrawable(
    context: Context,
    resources: Resources,
    @DrawableRes drawableId: Int
): Drawable {
    // Looking up an invalid ID throws Resources.NotFoundException before the try block, so nothing
    // needs closing in that case.
    val xmlResource: XmlResourceParser = resources.getXml(drawableId)
    val parser: XmlPullParser = xmlResource
    try {
        // Find the starting element in the drawable XML file
        var type = parser.next()
        // Skips prolog events such as START_DOCUMENT until the first element or the end of input.
        while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            type = parser.next()
        }

        // Reaching END_DOCUMENT means the file has no element at all.
        if (type != XmlPullParser.START_TAG) {
            throw XmlPullParserException("No start tag found.")
        }

        // Before N, vector and animated-vector drawables are inflated through the compat
        // implementations.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Only the root tag name is checked; any other root falls through to the themed
            // lookup.
            val name = parser.name
            if (name == "vector") {
                // Try to inflate a VectorDrawable.
                return xuh.c(
                    resources,
                    parser, Xml.asAttributeSet(parser), context.theme
                )
            } else if (name == "animated-vector") {
                // Try to inflate an AnimatedVectorDrawable.
                return wq.b(
                    context, resources, parser,
                    Xml.asAttributeSet(parser), context.theme
                )
            }
        }
        // The lookup here goes by resource ID, not by the parser. The finally block still closes
        // the parser after this returns.
        return getThemedDrawableOrThrow(resources, drawableId, context.theme)
    } finally {
        xmlResource.close()
    }
}

fun hasPermission(context: Context, permission: String): Boolean {
    // Returns true only for PERMISSION_GRANTED; any other result gives false.
    return ds3.checkSelfPermission(context,
        permission
    ) == PackageManager.PERMISSION_GRANTED
}
