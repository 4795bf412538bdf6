package app.maps

/** Marks an activity that hosts map downloads next to the paywall. */
interface MapDownloadListener
