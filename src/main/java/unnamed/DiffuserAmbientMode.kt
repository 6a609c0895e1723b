/*
 * Parcelable inline wrapper holding a single active flag.
 */
package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.jvm.JvmInline

@Parcelize
@JvmInline
value class DiffuserAmbientMode(
    val isActive: Boolean
) : Parcelable
