package unnamed

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldevio.base.utility.DiffuserModel

/** The diffuser a fragrance-control graph shows; FragranceControlNav provides it to the screens under its route. */
data class DiffuserParams(val model: DiffuserModel, val diffuserId: String)

/** Null outside a fragrance-control graph. */
val LocalDiffuserParams = staticCompositionLocalOf<DiffuserParams?> { null }
