/*
 * Collects view elements whose selector scores above zero against a target, paired with that
 * score. The tree is walked depth-first, and each element comes before its children's matches.
 */
package unnamed

import android.view.View
import com.seldevel.ViewElement

internal fun ElementHolder.findMatchingElements(
    selector: ElementSelector,
): List<Pair<ViewElement, Int>>? {
    // Null when the holder has no element.
    return element()?.collectMatches(selector)
}

internal fun View.isDebuggerView(): Boolean {
    return id == ResourceIds.seldevel_debugger_view
}

internal fun ViewElement.collectMatches(
    target: ElementSelector,
): List<Pair<ViewElement, Int>> {
    val matches = mutableListOf<Pair<ViewElement, Int>>()

    selector?.also {
        val score = it.score(target)
        // Elements with no selector, or a score of zero or less, are left out, but their children
        // are still searched.
        if (score > 0) {
            matches.add(Pair(this, score))
        }
    }

    children?.forEach {
        matches.addAll(it.collectMatches(target))
    }

    return matches
}
