/*
 * Wires up text input: viewFactory builds a LegacyInputConnectionAdapter per view,
 * createPlatformInputService returns a new AndroidPlatformTextInputService, and initEditorInfo
 * lets EmojiCompat adjust the EditorInfo.
 */
package unnamed

import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.emoji2.text.EmojiCompat

private const val DEBUG_CLASS = "AndroidLegacyPlatformTextInputServiceAdapter"

/**
 * Being a var, this factory can be replaced; each call builds a new adapter.
 */
internal var viewFactory: (View) -> InputMethodAdapter = { view ->
    LegacyInputConnectionAdapter(
        view = view
    )
}

internal fun initEditorInfo(outAttrs: EditorInfo) {
    outAttrs.applyEmojiEditorInfo()
}

internal fun createPlatformInputService(): PlatformTextInputService {
    return AndroidPlatformTextInputService()
}

internal fun EditorInfo.applyEmojiEditorInfo() {
    // EmojiCompat.get() needs EmojiCompat to be configured first, so the update is skipped
    // otherwise.
    if (EmojiCompat.isConfigured()) {
        EmojiCompat.get().updateEditorInfo(this)
    }
}
