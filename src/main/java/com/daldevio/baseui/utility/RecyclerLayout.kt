/*
 * Enumerates three recycler layout choices: two linear vertical variants and GRID_PHOTO.
 */
package com.daldevio.baseui.utility

enum class RecyclerLayout {
    LINEAR_VERTICAL,
    LINEAR_VERTICAL_WRAP_CONTENT,
    GRID_PHOTO;
}
