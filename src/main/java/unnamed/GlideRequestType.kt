package unnamed

/** How Glide loads an image: as an animated GIF, or as a still bitmap (when animations are off). */
enum class GlideRequestType { GIF, BITMAP }
