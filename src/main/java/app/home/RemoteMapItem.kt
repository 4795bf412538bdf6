package app.home

/**
 * A remote PDF map of the shortcut strip (remote-config "extra_maps_info"): its title, images, the
 * file the PDF host serves, its analytics value, and whether its download is running.
 */
class RemoteMapItem(
    @JvmField val title: String,
    @JvmField val iconUrl: String,
    @JvmField val thumbnailUrl: String,
    @JvmField val fileName: String,
    @JvmField val analytics: String
) {
    @JvmField
    var downloading = false
}
