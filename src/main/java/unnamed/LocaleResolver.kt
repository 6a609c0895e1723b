/*
 * Turns language tags into Locales, and reports the device default as a one-item list.
 */
package unnamed

import android.util.Log
import java.util.Locale

class LocaleResolver : cmc {
    override fun a(languageTag: String): Locale {
        val locale = Locale.forLanguageTag(languageTag)
        // A malformed tag gives the undetermined locale, tagged "und". It is logged but still
        // returned.
        if (locale.toLanguageTag() == "und") {
            Log.e(sm.a(), "The language tag $languageTag is not well-formed. Locale is resolved " +
                    "to Undetermined. Note that underscore '_' is not a valid subtags delimiter " +
                    "and must be replaced with '-'.")
        }
        return locale
    }

    override fun b(): s4a = s4a(listOf(r4a(Locale.getDefault())))
}
