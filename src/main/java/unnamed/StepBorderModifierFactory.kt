/*
 * Adds the setup-step border to a modifier. The width and color come from resources, and the shape
 * is rounded by the theme's corner radius.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object StepBorderModifierFactory {
    @Composable
    fun resolveStepBorderModifier(modifier: Modifier): Modifier {
        return modifier.border(
            width = DimensionResources.resolve(Res.dimen.schedule_setup_step_border_width),
            color = ColorResourceResolver.resolve(Res.color.schedules_setup_box_stroke),
            shape = roundedShape(AppTheme.dimens.cornerRadius)
        )
    }
}
