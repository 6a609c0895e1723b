/*
 * Shows a fixed loading layout as a fragment with no behavior of its own.
 */
package com.daldevio.baseui.fragment

import androidx.fragment.app.Fragment
import unnamed.R

/**
 * Passing the layout id to the constructor makes Fragment's default onCreateView inflate
 * fragment_loading.
 */
class LoadingFragment : Fragment(R.layout.fragment_loading)
