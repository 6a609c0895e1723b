/*
 * Outcome of a dialog, made Parcelable so it can be written into a Bundle or an Intent.
 */
package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class DialogResult : Parcelable {
    CONFIRM,
    REJECT,
    CANCEL
}
