/*
 * Base for paging adapters whose pages are data-bound layouts. instantiateItem inflates the layout
 * named by getItemLayoutId, lets the subclass fill it in bindItem, and adds the root view to the
 * container. That root view is also the page's key object, which isViewFromObject and destroyItem
 * rely on.
 */
package com.daldevio.baseui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import unnamed.BindingInflater
import unnamed.odf

abstract class BaseDataBoundPagerAdapter<T : ViewDataBinding> : odf() {
    abstract fun getItemLayoutId(position: Int): Int

    abstract fun bindItem(binding: T, position: Int)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any,
    ) {
        // The cast holds because instantiateItem returns the binding's root view as the key
        // object.
        container.removeView(`object` as View)
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int,
    ): Any {
        val layoutInflater = LayoutInflater.from(container.context)
        val binding = BindingInflater.inflate<T>(layoutInflater, getItemLayoutId(position), container, false)

        bindItem(binding, position)
        // Applies pending bindings now, so the page already shows bound values when it is added
        // and returned.
        binding.executePendingBindings()
        container.addView(binding.root)

        return binding.root
    }
}
