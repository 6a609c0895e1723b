/*
 * Forwards each edited name, as an emoji string, straight to the view model's name update.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.EmojiString

private class UpdateNameFunction(
    private val viewModel: ISScheduleSetupViewModel
) : (EmojiString) -> Unit {

    override fun invoke(name: EmojiString) {
        viewModel.updateName(name)
    }
}
