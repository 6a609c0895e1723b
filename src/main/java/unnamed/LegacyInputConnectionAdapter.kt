/*
 * Forwards input method requests for one view to the system InputMethodManager and passes that
 * view with every call. The manager is looked up on first use and reused afterwards. The class
 * also creates a ViewInputConnection for the same view when it is built.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.InputMethodManager
import kotlin.LazyThreadSafetyMode

internal class LegacyInputConnectionAdapter(
    private val view: View,
) : InputMethodAdapter {

    /**
     * NONE mode takes no lock, so the lookup relies on all calls coming from one thread. The
     * service is fetched once, on the first call that reads value.
     */
    private val inputMethodManager =
        lazy(mode = LazyThreadSafetyMode.NONE) {
            view.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
        }

    /**
     * Built eagerly with the adapter, unlike the manager, which is looked up lazily.
     */
    val inputConnection = ViewInputConnection(view)

    override fun updateExtractedText(token: Int, text: ExtractedText) {
        inputMethodManager.value.updateExtractedText(view, token, text)
    }

    override fun updateSelection(
        selectionStart: Int,
        selectionEnd: Int,
        candidatesStart: Int,
        candidatesEnd: Int
    ) {
        inputMethodManager.value.updateSelection(
            view,
            selectionStart,
            selectionEnd,
            candidatesStart,
            candidatesEnd
        )
    }

    override fun restartInput() {
        inputMethodManager.value.restartInput(view)
    }

    override fun updateCursorAnchorInfo(cursorAnchorInfo: CursorAnchorInfo) {
        inputMethodManager.value.updateCursorAnchorInfo(view, cursorAnchorInfo)
    }

    override fun isActive(): Boolean {
        return inputMethodManager.value.isActive(view)
    }

    override fun refreshImeState() {
        // Does nothing below API 34; only from that level does it call the ImeApi34 helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ImeApi34.refreshImeState(inputMethodManager.value, view)
        }
    }
}
