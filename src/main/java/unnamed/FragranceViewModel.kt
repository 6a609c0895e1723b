/*
 * Restores the fragrance from an arguments bundle, keyed by the entity class's simple name.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

class FragranceViewModel(application: Application) : BaseViewModel(application) {

    lateinit var fragranceEntity: FragranceEntity2

    override fun restoreState(arguments: Bundle?) {
        if (arguments != null) {
            val key = FragranceEntity2::class.java.simpleName
            // On API 33 and later the typed lookup is used; older releases use a cast that yields
            // null on a mismatch.
            val parcelable: FragranceEntity2? = if (Build.VERSION.SDK_INT >= 33) {
                arguments.getParcelable(key, FragranceEntity2::class.java)
            } else {
                arguments.getParcelable<Parcelable>(key) as? FragranceEntity2
            }
            // A missing or mismatched entry throws here. A null bundle leaves the property unset,
            // so a later read throws.
            fragranceEntity = parcelable!!
        }
    }
}
