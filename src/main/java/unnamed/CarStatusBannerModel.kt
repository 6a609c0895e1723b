package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType

/** One car status banner as CommonCarStatusBannersTemplate draws it; linkText null = banner without link. */
data class CarStatusBannerModel(
    val text: String,
    val linkText: String? = null,
    val backgroundColor: Color,
    @DrawableRes val iconRes: Int,
    val contentColor: Color,
    val onClick: (() -> Unit)? = null,
    val bannerType: DiffuserControlCarStatusBannersType,
)
