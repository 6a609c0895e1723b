package unnamed

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldevio.base.utility.DiffuserModel

/** The diffuser a fragrance-control graph shows; FragranceControlNav provides it to the screens under its route. */
data class DiffuserParams(val model: DiffuserModel, val diffuserId: String)

/** Provided by FragranceControlNav; the control screens' pieces read it and have no diffuser without it. */
val LocalDiffuserParams = staticCompositionLocalOf<DiffuserParams> { error("No DiffuserParams provided") }
