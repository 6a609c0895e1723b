/*
 * Small helpers shared across the app: Compose modifier chaining, exception-to-null wrapping,
 * version-aware Bundle and Intent extraction, string checks and case changes, and JSON, color and
 * version-number conversions. They also cover pixel and density conversions from system display
 * metrics, reading the system animation scales, finding the Activity behind a Context, and showing
 * or hiding the soft keyboard. Each function stands alone and keeps no state.
 */
package com.daldevio.base.utility

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.ui.Modifier
import com.google.gson.Gson
import java.io.Serializable
import androidx.databinding.ObservableField

/*
 * Applies the given modifier only when the condition is true, otherwise returns this modifier unchanged
 */
fun Modifier.conditional(condition: Boolean, modifier: Modifier.() -> Modifier): Modifier {
    return if (condition) {
        this.then(Modifier.modifier())
    } else {
        this
    }
}

fun <T> safeGetValue(block: () -> T): T? {
    // Any Exception thrown by block becomes null, so a null result can mean either a failure or a
    // block that returned null.
    return try {
        block()
    } catch (e: Exception) {
        null
    }
}

fun <T> ObservableField<T>.getNonNull(): T {
    // Throws NullPointerException when the field holds null, instead of letting the platform-typed
    // value pass on.
    return get() as T?
        ?: throw NullPointerException("Value is null")
}

inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
    // API 33 and later use the typed getter; older versions use the untyped call, with the type
    // set by T.
    Build.VERSION.SDK_INT >= 33 -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable(key)
}

inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= 33 -> getParcelableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra(key)
}

inline fun <reified T : Serializable> Bundle.serializable(key: String): T? = when {
    Build.VERSION.SDK_INT >= 33 -> getSerializable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getSerializable(key) as T?
}
inline fun <reified T : Serializable> Intent.serializable(key: String): T? = when {
    Build.VERSION.SDK_INT >= 33 -> getSerializableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getSerializableExtra(key) as T?
}

// Random digits without repetition, at most 10 of them
fun getUniqueNumber(length: Int): String = (0..9).shuffled().take(length).joinToString("")

fun requireNotBlank(
    value: String,
    lazyMessage: () -> Any,
) {
    // Fails with IllegalArgumentException for empty or whitespace-only strings, using lazyMessage
    // as the text.
    require(value.isNotBlank()) { lazyMessage() }
}
fun String.removeSurroundingQuotes(): String = removeSurrounding("\"")

/**
 * "DIFFUSER NAME" and "diffuser name" both give "Diffuser name".
 */
fun String.toSentenceCase(): String = lowercase().replaceFirstChar { it.uppercase() }

val String.Companion.EMPTY: String
    get() = ""

/**
 * True when any one of the three animation scales is not zero; a missing setting reads as 1f and
 * so counts as enabled.
 */
fun Context.animationsEnabled(): Boolean =
    Settings.Global.getFloat(
        contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        1f,
    ) != 0f ||
            Settings.Global.getFloat(
                contentResolver,
                Settings.Global.TRANSITION_ANIMATION_SCALE,
                1f,
            ) != 0f ||
            Settings.Global.getFloat(
                contentResolver,
                Settings.Global.WINDOW_ANIMATION_SCALE,
                1f,
            ) != 0f

fun Any.asJson(): String = Gson().toJson(this)

/**
 * Walks the chain of base contexts and returns the first Activity; returns null once it reaches a
 * context that is not a ContextWrapper.
 */
fun Context.getActivity(): Activity? {
    var currentContext = this
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return null
}

fun colorIntToStringHex(color: Int): String {
    // Masks off the alpha byte, so 0xFF336699 gives "336699".
    return String.format("%06X", color and 0xffffff)
}
/**
 * Packs dot-separated parts into one Int, two decimal digits per part: "1.2.3" gives 10000000 +
 * 200000 + 3000 = 10203000. A part that is not a number counts as 0, and after the fourth part the
 * modifier reaches 0, so later parts add nothing.
 */
fun computeVersionNumber(versionRaw: String): Int {
    var modifier = 10000000
    var result = 0
    for (value in versionRaw.split(".")) {
        result += (value.toIntOrNull() ?: 0) * modifier
        modifier /= 100
    }
    return result
}

fun requireNotNullOrBlank(
    value: String?,
    lazyMessage: () -> Any,
): String {
    // After this check the compiler treats value as non-null, so the blank check and the return
    // need no further null handling.
    requireNotNull(value) { lazyMessage() }
    require(value.isNotBlank()) { lazyMessage() }
    return value
}

fun dpToPx(dp: Int): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    // Truncates toward zero: at density 2.75, 10 dp gives 27 px.
    return (dp * displayMetrics.density).toInt()
}

fun spToPx(sp: Int): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    return (sp * displayMetrics.scaledDensity).toInt()
}

fun pxToDp(px: Int): Int {
    // Also truncates: 27 px at density 2.75 gives 9 dp.
    return (px / Resources.getSystem().displayMetrics.density).toInt()
}

fun Int.toColorHex() = String.format("%06X", this and 0xffffff)

/**
 * Adds "#" in front, so "336699" parses as an opaque color; Color.parseColor throws
 * IllegalArgumentException on text it cannot parse.
 */
fun String.toColorInt() = Color.parseColor("#$this")

fun sinceVersion(versionCode: Int, block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= versionCode) {
        block.invoke()
    }
}

fun setupAllCapsInput (editText: EditText) {
    // Adds to the filters already present instead of replacing them.
    editText.filters += InputFilter.AllCaps()
}

fun hideKeyboard(view: View?) {
    view?.let {
        val inputMethodManager =
            it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

fun showKeyboard(view: View?) {
    view?.let {
        // Takes focus first, since the input method shows only for a focused view.
        view.requestFocus()
        val inputMethodManager =
            it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, 0)
    }
}
