/*
 * Click handler that shows the stored message as a short Toast, using the captured context each
 * time it is called.
 */
package unnamed

import android.content.Context
import android.widget.Toast

class ShowToastAction(
    private val context: Context,
    private val message: String
) : () -> Unit {
    override operator fun invoke() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
