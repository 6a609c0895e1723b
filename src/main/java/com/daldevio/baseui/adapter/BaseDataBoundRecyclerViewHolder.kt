/*
 * Holder that keeps the data binding it wraps, with a factory that inflates the layout whose
 * resource id arrives as viewType.
 */
package com.daldevio.baseui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import unnamed.BindingInflater

open class BaseDataBoundRecyclerViewHolder<T : ViewDataBinding>(val binding: T) :
    RecyclerView.ViewHolder(binding.root) {
    companion object {
        @JvmStatic
        fun <T : ViewDataBinding> create(
            parent: ViewGroup,
            viewType: Int,
        ): BaseDataBoundRecyclerViewHolder<T> {
            val layoutInflater = LayoutInflater.from(parent.context)
            return BaseDataBoundRecyclerViewHolder(
                BindingInflater.inflate<T>(
                    layoutInflater,
                    viewType,
                    parent,
                    false,
                ),
            )
        }
    }
}
