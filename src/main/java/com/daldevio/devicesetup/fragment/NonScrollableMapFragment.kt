/*
 * Extends the Google Maps support map fragment with two behaviours. onCreateView lays a
 * transparent TouchListenerLayout over the map view, which reports press and release touches to
 * the listener set with setOnTapListener. When the parent fragment is being removed,
 * onCreateAnimation gives this fragment an exit animation that changes nothing but lasts as long
 * as the parent's pending animation, so the map does not vanish before its parent.
 */
package com.daldevio.devicesetup.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.SupportMapFragment
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.w
import timber.log.Timber

class NonScrollableMapFragment : SupportMapFragment(), Loggable {
    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "NonScrollableMapFragment"

    private var onTapListener: (() -> Unit)? = null

    // Fragment keeps its pending animation private, so it is read through reflection
    fun Fragment.getNextAnimationDuration(defValue: Long): Long {
        // A failure anywhere in the chain (a missing field, a null animation info or an id that
        // does not load) lands in the catch, so the caller gets defValue.
        var duration = defValue
        try {
            val animationInfoField = Fragment::class.java.getDeclaredField("mAnimationInfo")
            animationInfoField.isAccessible = true
            val animationInfo = animationInfoField.get(this)
            val nextAnimField = animationInfo.javaClass.getDeclaredField("mNextAnim")
            nextAnimField.isAccessible = true
            val nextAnim: Int = nextAnimField.getInt(animationInfo)
            // activity here is the receiver fragment's activity, since this function extends
            // Fragment.
            val animation = AnimationUtils.loadAnimation(activity, nextAnim)
            if (animation != null) {
                duration = animation.duration
            }
        } catch (e: Exception) {
            Timber.w(this@NonScrollableMapFragment, "Get next animation duration error ${e.message}")
        }
        return duration
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val parentFragment: Fragment? = parentFragment
        // Example: a parent leaving with a 250 ms animation gives this fragment a 250 ms alpha
        // 1-to-1 animation; if the lookup fails, it lasts 300 ms.
        return if (!enter && parentFragment != null && parentFragment.isRemoving) {
            // Keeps the map visible while the parent runs its exit animation
            AlphaAnimation(1f, 1f).apply { duration = parentFragment.getNextAnimationDuration(300L) }
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val transparentView = TouchListenerLayout(requireContext()).apply {
            setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        }
        (view as? ViewGroup)?.addView(transparentView, ViewGroup.LayoutParams(-1, -1))
        return view
    }

    fun setOnTapListener(listener: () -> Unit) {
        onTapListener = listener
    }

    inner class TouchListenerLayout(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            when (ev.action) {
                // The listener runs before normal dispatch, and the result of super is returned
                // unchanged, so reporting a touch does not consume it.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> onTapListener?.invoke()
            }
            return super.dispatchTouchEvent(ev)
        }
    }
}
