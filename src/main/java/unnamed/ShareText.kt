package unnamed

import android.content.Context
import android.content.Intent

/** Opens the system share sheet with [text] as plain text. */
fun shareText(text: String, context: Context) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, null))
}
