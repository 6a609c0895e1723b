/*
 * Holds one visibility flag, false at start, exposed to observers as a read-only StateFlow and
 * changed only through setVisible.
 */
package unnamed

import android.app.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class BooleanStateViewModel(application: Application) : BaseViewModel(application) {
  private val mutableVisible = MutableStateFlow(false)

  val visible = mutableVisible.asStateFlow()

  fun setVisible(value: Boolean) {
    mutableVisible.value = value
  }
}
