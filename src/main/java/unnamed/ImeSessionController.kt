/*
 * Implements PlatformInputSession for one Android View by forwarding each call to the system
 * InputMethodManager with that view as target, so extracted text, selection, cursor anchor info,
 * restarts and the active check all refer to this view. Showing and hiding the software keyboard
 * go through a TextInputHelper built from the same view. The manager is looked up on first use
 * with LazyThreadSafetyMode.NONE, which does no locking, so that first access should come from a
 * single thread.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.InputMethodManager

class ImeSessionController(private val view: View) : PlatformInputSession {
    private val inputMethodManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    val textInputHelper = TextInputHelper(view)

    private val inputMethodManager by inputMethodManagerLazy
    override fun updateExtractedText2(token: Int, text: ExtractedText) {
        inputMethodManager.updateExtractedText(view, token, text)
    }

    override fun updateSelection2(
        selectionStart: Int,
        selectionEnd: Int,
        compositionStart: Int,
        compositionEnd: Int
    ) {
        // The composing-region bounds go with the selection; by InputMethodManager convention, -1
        // means there is no composing region.
        inputMethodManager.updateSelection(
            view,
            selectionStart,
            selectionEnd,
            compositionStart,
            compositionEnd
        )
    }

    override fun restartInput2() {
        inputMethodManager.restartInput(view)
    }

    override fun updateCursorAnchorInfo2(cursorAnchorInfo: CursorAnchorInfo) {
        inputMethodManager.updateCursorAnchorInfo(view, cursorAnchorInfo)
    }

    override fun isActive2(): Boolean {
        return inputMethodManager.isActive(view)
    }

    override fun showSoftwareKeyboard() {
        textInputHelper.show()
    }

    override fun hideSoftwareKeyboard() {
        textInputHelper.hide()
    }
}
