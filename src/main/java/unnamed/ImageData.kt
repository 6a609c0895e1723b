/*
 * Pairs a drawable resource id with an optional accessibility description.
 */
package unnamed

import androidx.annotation.DrawableRes

data class ImageData(@DrawableRes val imgResId : Int, val contentDescription: String?) {

}
