/*
 * Turns a property map into a view selector only when that selector is valid. It also captures the
 * root view of the tracked activity, with its visible bounds, as a view element.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import com.seldevel.ViewElement

/**
 * Creates view selectors from properties and captures the view element of the current activity.
 */
class CurrentViewElementProvider : TargetingStrategy {

    override fun fromProperties(properties: Map<String, Any?>): ViewSelector? {
        val propertySelector = PropertySelector(properties = properties)
        return propertySelector.takeIf { it.isValid }
    }

    override fun currentViewElement(): ViewElement? {
        ActivityTracker.currentActivity?.let {
            ActivityViews.getRootView(activity = it)?.let { view: View ->
                val rect = Rect()
                // Fills rect with the part of the view that is visible on screen, in global
                // coordinates.
                view.getGlobalVisibleRect(rect)
                return ViewElementFactory.create(view, rect)
            }
        }
        return null
    }
}
