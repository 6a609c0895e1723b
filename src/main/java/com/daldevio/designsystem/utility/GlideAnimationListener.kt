/*
 * Provides two shared Glide RequestListener objects through getters. One of them does nothing, and
 * the other caps GIF playback at a single loop. Every callback returns false, so Glide still
 * applies its normal handling of the resource or the failure.
 */
package com.daldevio.designsystem.utility

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.gif.GifDrawable

/**
 * This listener has no effect on the load. It exists so that callers can pass a listener without
 * changing behaviour.
 */
private val defaultAnimationListener = object : RequestListener<Any> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Any>,
        isFirstResource: Boolean,
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Any,
        model: Any,
        target: Target<Any>?,
        dataSource: DataSource, isFirstResource: Boolean,
    ): Boolean {
        return false
    }

}

private val oneTimeAnimationListener = object : RequestListener<Any> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Any>,
        isFirstResource: Boolean,
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Any,
        model: Any,
        target: Target<Any>?,
        dataSource: DataSource, isFirstResource: Boolean,
    ): Boolean {
        // Limits the animated resource to a single run
        (resource as? GifDrawable)?.apply {
            // Resources that are not GIFs fail the safe cast and are returned unchanged.
            setLoopCount(1)
        }

        return false
    }

}

/**
 * Each getter returns the same stateless instance, so a single listener is shared across all
 * requests.
 */
val glideAnimationListener get() = defaultAnimationListener

val glideOneTimeAnimationListener get() = oneTimeAnimationListener
