package unnamed

import com.daldevio.base.utility.EmojiString

// Bound reference classes that capture the receiver

/**
 * Referenced method to update schedule name with receiver binding.
 * Captures the ScheduleSetupViewModel as the bound receiver.
 */
class UpdateNameRef(private val receiver: ScheduleSetupViewModel) : (EmojiString) -> Unit {
    fun callUpdateName(name: EmojiString) {
        receiver.updateName(name)
    }

    /**
     * invoke delegates to callUpdateName, so both routes reach receiver.updateName with the same
     * name.
     */
    override fun invoke(p1: EmojiString) = callUpdateName(p1)
}
