/*
 * Copies a TextLocaleList into an EditorInfo's hint locales, converting each entry to its platform
 * Locale.
 */
package unnamed

import android.view.inputmethod.EditorInfo
import java.util.Locale

internal object EditorLocaleHints {
  fun applyLocales(
    info: EditorInfo,
    localeList: TextLocaleList,
  ) {
    // An empty list clears the hint by passing null rather than building an empty platform list.
    if (localeList == TextLocaleList.empty) {
      HintLocalesSetter.set(info, null)
    } else {
      val locales: Array<Locale> = localeList.map { it.platformLocale }.toTypedArray()
      HintLocalesSetter.set(info, PlatformLocaleLists.create(*locales))
    }
  }
}
