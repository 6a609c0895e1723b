package unnamed

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.daldevio.base.utility.DiffuserModel

/** Every diffuser model, for previews that render a screen once per model. */
class DiffuserModelPreviewProvider : PreviewParameterProvider<DiffuserModel> {
    override val values: Sequence<DiffuserModel> = DiffuserModel.entries.asSequence()
}
