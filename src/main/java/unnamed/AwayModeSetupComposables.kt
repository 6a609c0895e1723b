/*
 * Bundles ready-made composable slot lambdas for the away-mode location setup UI. Each one looks
 * up its strings, vectors and sizes through the shared resource helpers only when it is composed.
 * Callers hand these lambdas to icon, label, button or dialog slots instead of building the
 * content inline.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.base.R

object AwayModeSetupComposables {
    val backIconContent: @Composable () -> Unit = {
        IconImage(
            painter = IconPainterProvider.loadVector(VectorImage.Companion, DrawableIds.ic_back),
            contentDescription = StringResources3.getString(R.string.cd_global_btn_back),
            modifier = Modifier.size(DimensionResources.getDimension(DimenIds.away_mode_search_location_input_back_icon_size))
        )
    }

    val searchLabelContent: @Composable () -> Unit = {
        TextComposable(value = StringResources3.getString(AwayModeStringIds.away_mode_search_location_input_label))
    }

    /**
     * The FilledButtonScope receiver means this lambda can only be used as a filled button's
     * content slot, and the button's own text color is applied.
     */
    val adjustRangeButtonContent: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = StringResources3.getString(AwayModeStringIds.away_mode_set_diffuser_location_adjust_range_btn),
            textColor = AppTheme.colors().buttonTextColor()
        )
    }

    val cancelButtonContent: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = StringResources3.getString(R.string.global_cancel),
            textColor = AppTheme.colors().buttonTextColor()
        )
    }

    /**
     * Shows the location search state for the PURA_4 model, with every callback a no-op, so user
     * interaction here triggers nothing.
     */
    val analyticsDialogContent: @Composable () -> Unit = {
        AwayModeLocationSetupContent(
            state = LocationState.LocationSearch(),
            deviceModel = DiffuserModel.PURA_4,
            onDialogEvent = {},
            reportLocationCallback = {},
            onLogEvent = {}
        )
    }
}
