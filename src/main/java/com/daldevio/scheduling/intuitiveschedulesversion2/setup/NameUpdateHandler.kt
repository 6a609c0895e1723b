/*
 * Adapts the view model's updateName into a one-argument listener that forwards each updated
 * EmojiString schedule name unchanged.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import com.daldevio.base.utility.EmojiString
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel

internal class NameUpdateHandler(
    private val viewModel: ISScheduleSetupViewModel
) : (EmojiString) -> Unit {
    override fun invoke(updatedScheduleName: EmojiString) {
        viewModel.updateName(updatedScheduleName)
    }
}
