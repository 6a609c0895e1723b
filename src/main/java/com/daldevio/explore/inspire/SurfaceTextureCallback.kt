/*
 * Adapts TextureView's surface lifecycle to two callbacks: an available SurfaceTexture is wrapped
 * in a new Surface and handed on, destruction is forwarded, and size changes and frame updates are
 * ignored.
 */
package com.daldevio.explore.inspire

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

class SurfaceTextureCallback(
    private val onSurfaceAvailable: (surface: Surface) -> Unit,
    private val onSurfaceDestroyed: () -> Unit,
) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        onSurfaceAvailable(Surface(surface))
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        onSurfaceDestroyed()
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
