package adcallbacks

/** Marker for the activity that hosts the ads; AdvertisingManager calls it back on ad removal. */
interface ActivityCallback
