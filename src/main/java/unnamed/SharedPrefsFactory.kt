package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens the app's default preferences file, "<package>_preferences".
 */
object SharedPrefsFactory {
    fun create(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
