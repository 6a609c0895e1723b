/*
 * Singleton controller that passes DiffuserBayType.NONE to ActiveController, with a fixed hash
 * code and equality by type.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType

public object AwayModeController : ActiveController(DiffuserBayType.NONE) {
  override fun equals(other: Any?): Boolean = this === other || other is AwayModeController

  override fun hashCode(): Int = 797282325

  override fun toString(): String = "AwayModeController"
}
