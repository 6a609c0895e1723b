/*
 * Builds an ActiveController with bay type NONE and null, and keeps endTime privately.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType

class EndTimeDiffuserBayState(
    private val endTime: Long,
) : ActiveController(DiffuserBayType.NONE, null) {

}
