package unnamed

import androidx.compose.runtime.compositionLocalOf
import com.daldevio.base.utility.DiffuserModel

/**
 * Both fields have defaults, so an instance can exist before a diffuser is chosen.
 */
data class CarControlFlow(
    val diffuserType: DiffuserModel = DiffuserModel.UNKNOWN,
    val diffuserId: String = ""
)

/** The car diffuser the control screens work on; DiffuserControlCarFragment provides it. */
val LocalCarControlFlow = compositionLocalOf { CarControlFlow() }
