// Stand-in for BlurView (eightbitlab): a plain FrameLayout that does not blur; the settings are taken and not applied.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setupWith(rootView: ViewGroup): BlurView = this
    fun setBlurRadius(radius: Float): BlurView = this
    fun setFrameClearDrawable(frameClearDrawable: Drawable?): BlurView = this
    fun setBlurAutoUpdate(enabled: Boolean): BlurView = this
    fun setBlurEnabled(enabled: Boolean): BlurView = this
}
