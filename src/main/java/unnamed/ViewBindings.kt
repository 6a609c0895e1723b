/*
 * Provides setter-style helpers that apply state to Android views: tinting and loading images,
 * toggling visibility, fading in new text, rendering HTML or underlined text, and picking a
 * RecyclerView animator or layout manager. Each function takes the target view first and works on
 * its own, with no state shared between them.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.daldevio.baseui.utility.RecyclerAnimator
import com.daldevio.baseui.utility.RecyclerLayout

/**
 * Mutates the drawable before wrapping it so the tint applies only to this instance and not to
 * others sharing its constant state, then shows the tinted wrapper in the view.
 */
fun setTintedDrawable(imageView: ImageView, tint: Int, drawable: Drawable) {
    drawable.mutate()
    val wrappedDrawable = DrawableCompat.wrap(drawable)
    DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(tint))
    wrappedDrawable.mutate()
    imageView.setImageDrawable(wrappedDrawable)
}

// If the condition is true, visible, else gone
fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

/**
 * Only a visible view whose text differs is touched, so a hidden or unchanged view keeps its
 * current text.
 */
fun animateTextChange(view: TextView, text: String) {
    if(view.visibility == View.VISIBLE) {
        if(view.text.toString() != text) {
            view.clearAnimation()
            val fadeInOut = AlphaAnimation(1f, 0.2f)
            fadeInOut.duration = 150
            // With one reverse repeat, the alpha runs from 1 to 0.2 over 150 ms and back over
            // another 150 ms, and the repeat callback swaps the text at the dimmest point.
            fadeInOut.repeatCount = Animation.RESTART
            fadeInOut.repeatMode = Animation.REVERSE

            // Set new text while animation is running
            fadeInOut.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) { view.text = text }
            })
            view.startAnimation(fadeInOut)
        }
    }
}


// Sets the HTML-formatted text only when it is non-null
fun setNullableText(view: TextView, text: String?) {
    if(text != null) view.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun setImageRes(imageView: ImageView, imageRes: Int) {
    imageView.setImageResource(imageRes)
}

/**
 * Loads the resource through Glide as an animated GIF, tied to the lifecycle of the view's
 * context.
 */
fun loadImageResource(target: ImageView, image: Int) {
    Glide.with(target.context)
        .asGif()
        .load(image)
        .into(target)
}

/**
 * INVISIBLE keeps the view's layout space, unlike toVisibility, which uses GONE.
 */
fun setHiddenOrVisible(view: View, hidden: Boolean) {
    view.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
}

fun setRecyclerAnimator(
    recyclerView: RecyclerView,
    recyclerAnimator: RecyclerAnimator
) {
    // Only DEFAULT is supported, and any other value throws IllegalArgumentException.
    when (recyclerAnimator) {
        RecyclerAnimator.DEFAULT ->
            recyclerView.itemAnimator = DefaultItemAnimator()
        else -> throw IllegalArgumentException()
    }
}

fun setRecyclerLayout(
    recyclerView: RecyclerView,
    recyclerLayout: RecyclerLayout
) {
    recyclerView.layoutManager = when (recyclerLayout) {
        RecyclerLayout.LINEAR_VERTICAL ->
            LinearLayoutManager(recyclerView.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        RecyclerLayout.LINEAR_VERTICAL_WRAP_CONTENT ->
            LinearLayoutManager(recyclerView.context).apply {
                orientation = LinearLayoutManager.VERTICAL
                isAutoMeasureEnabled = true
            }
        // Seven columns per row, scrolling vertically.
        RecyclerLayout.GRID_PHOTO ->
            GridLayoutManager(recyclerView.context, 7).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
    }
    // Applied to every layout except the wrap-content one. It tells RecyclerView that adapter
    // changes do not change its own size.
    recyclerView.setHasFixedSize(recyclerLayout != RecyclerLayout.LINEAR_VERTICAL_WRAP_CONTENT)
}


fun setUnderlinedText(
    button: MaterialButton,
    text: String
) {
    // The span runs from the start offset taken before appending to the length after it, so the
    // whole text is underlined.
    SpannableStringBuilder().apply {
        val unTextStart = length
        val unText = UnderlineSpan()
        append(text)
        setSpan(unText, unTextStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Copies the builder into an immutable SpannedString for the button.
        button.text = SpannedString(this)
    }
}
