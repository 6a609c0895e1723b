/*
 * Routes IME actions from text input to either a block held by the keyboard actions object or a
 * built-in fallback. dispatchImeAction picks a block per action kind and invokes it with this
 * handler; when no block is found, performImeAction runs instead. For next and previous, the
 * fallback calls the focus manager with two different values from androidx.compose.ui.focus.c.b.
 * For done, it hides the keyboard controller, and for all other known kinds it does nothing. Both
 * setters must be called before any dispatch, because the getters throw when their field is still
 * null.
 */
package unnamed

class KeyboardActionHandler(private val keyboardController: KeyboardController?) : ImeActionDispatcher {
    /**
     * Stays null until setKeyboardActions is called; getKeyboardActions throws rather than
     * returning null.
     */
    private var keyboardActions: rj9? = null

    /**
     * Backs getFocusManager and behaves like a lateinit property: reading it before
     * setFocusManager throws UninitializedPropertyAccessException.
     */
    private var _fm: hd7? = null

    fun getFocusManager(): hd7 {
        return _fm
            ?: throw UninitializedPropertyAccessException("lateinit property focusManager has not been initialized")
    }

    fun getKeyboardActions(): rj9 {
        return keyboardActions
            ?: throw UninitializedPropertyAccessException("lateinit property keyboardActions has not been initialized")
    }

    /**
     * An Int that matches none of the eight known kinds throws IllegalStateException, so only
     * valid ImeAction values may reach this method.
     */
    fun dispatchImeAction(imeAction: Int) {
        val kinds: ImeActionKind.Companion = ImeActionKind.Companion
        val actionBlock =
            if (ImeActionKind.matches(imeAction, kinds.done())) {
                getKeyboardActions().b()
            } else if (ImeActionKind.matches(imeAction, kinds.go())) {
                getKeyboardActions().c()
            } else if (ImeActionKind.matches(imeAction, kinds.next())) {
                getKeyboardActions().d()
            } else if (ImeActionKind.matches(
                    imeAction,
                    kinds.previous()
                )
            ) {
                getKeyboardActions().e()
            } else if (ImeActionKind.matches(imeAction, kinds.search())) {
                getKeyboardActions().f()
            } else if (ImeActionKind.matches(imeAction, kinds.send())) {
                getKeyboardActions().g()
            } else if (ImeActionKind.matches(imeAction, kinds.defaultAction())) {
                // Default and none never look up a block, so they always go to the fallback, which
                // ignores both.
                null
            } else if (ImeActionKind.matches(imeAction, kinds.none())) {
                null
            } else {
                throw IllegalStateException("invalid ImeAction".toString())
            }
        // A null block, whether because the kind has none or because the keyboard actions object
        // returned null, falls back to the built-in behaviour for the same action.
        if (actionBlock == null) {
            performImeAction(imeAction)
        } else {
            actionBlock.invoke(this)
        }
    }

    override fun performImeAction(imeAction: Int) {
        val kinds: ImeActionKind.Companion = ImeActionKind.Companion
        if (ImeActionKind.matches(imeAction, kinds.next())) {
            getFocusManager().e(androidx.compose.ui.focus.c.b.e())
        } else if (ImeActionKind.matches(imeAction, kinds.previous())) {
            getFocusManager().e(androidx.compose.ui.focus.c.b.f())
        } else if (ImeActionKind.matches(imeAction, kinds.done())) {
            // The controller is optional; when it is null, done has no effect in the fallback.
            keyboardController?.hide()
        } else if (ImeActionKind.matches(imeAction, kinds.go()) || ImeActionKind.matches(
                imeAction,
                kinds.search()
            ) || ImeActionKind.matches(imeAction, kinds.send()) || ImeActionKind.matches(imeAction, kinds.defaultAction()) || ImeActionKind.matches(
                imeAction,
                kinds.none()
            )
        ) {
        }
    }

    fun setFocusManager(focusManager: hd7) {
        _fm = focusManager
    }

    fun setKeyboardActions(keyboardActions: rj9) {
        this.keyboardActions = keyboardActions
    }
}
