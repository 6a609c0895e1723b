/*
 * Exposes a Boolean State for whether emoji support is ready, caching it once EmojiCompat is
 * configured. A registered init callback flips the pending state and swaps the cache to a final
 * value.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.emoji2.text.EmojiCompat

class EmojiCompatState : StateProvider {
    private var state: State<Boolean>? = if (EmojiCompat.isConfigured()) createState() else null

    /**
     * The fallback is not cached, so a later call retries once EmojiCompat becomes configured.
     */
    override fun getState(): State<Boolean> {
        val current = state
        when {
            current != null -> return current
            EmojiCompat.isConfigured() -> {
                val created = createState()
                state = created
                return created
            }
            else -> return FallbackStateHolder.defaultState()
        }
    }

    private fun createState(): State<Boolean> {
        val emojiCompat = EmojiCompat.get()
        // Load state 1 yields a constant true. Otherwise a false holder is returned and later set
        // by the callback.
        return when (emojiCompat.loadState) {
            1 -> ConstantState(true)
            else -> {
                val holder: MutableState<Boolean> = mutableStateOf(false)
                emojiCompat.registerInitCallback(InitCallback(holder, this))
                holder
            }
        }
    }

    internal class InitCallback(
        private val holder: MutableState<Boolean>,
        private val owner: EmojiCompatState,
    ) : EmojiCompat.InitCallback() {
        /**
         * The cache moves to the fallback, but the holder handed out earlier stays false.
         */
        override fun onFailed(throwable: Throwable?) {
            owner.state = FallbackStateHolder.defaultState()
        }

        override fun onInitialized() {
            holder.value = true
            owner.state = ConstantState(true)
        }
    }
}
