/*
 * Base for fragments nested in a BaseParentFragment. It finds that parent by a safe cast, giving
 * null otherwise, and by default does not consume back presses.
 */
package com.daldevio.baseui.fragment

import com.daldevio.baseui.viewmodel.BaseViewModel
import unnamed.FragmentHost

abstract class BaseChildFragment<K: BaseViewModel, J: FragmentHost> : BaseFragment<K, J>() {

    val parentBaseFragment: BaseParentFragment<*, *>?
        get() = parentFragment as? BaseParentFragment<*, *>

    override fun onBackPressed() : Boolean {
        return false
    }
}
