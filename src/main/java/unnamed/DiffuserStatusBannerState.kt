package unnamed

import androidx.compose.ui.graphics.Color
import com.daldevio.designsystem.utility.ImageData

data class DiffuserStatusBannerState(
    val backgroundColor: Color,
    val image: ImageData,
    val title: String,
    val action: Pair<String, () -> Unit>,
    val contentColor: Color,
)
