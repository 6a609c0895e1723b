/*
 * View model for the fragrance scan screen: it builds on the shared scan-code base, adds Loggable
 * under DEVICESETUP, and loads the fragrances as soon as it is created.
 */
package unnamed

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable

/**
 * View model for the fragrance scan screen.
 */
class ScanFragranceViewModel2(application: Application) : ScanFragranceCodeBaseViewModel(application), Loggable {

  override val domain: Domain = Domain.DEVICESETUP
  override val fileName: String = "ScanFragranceViewModel"

  // region init
  // ---------------------------------------------------------------------------------------------------------------

  init {
    refreshFragrances()
  }

  // endregion
}
