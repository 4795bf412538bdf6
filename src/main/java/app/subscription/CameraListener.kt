package app.subscription

/** The paywall's host activity; the buy button's fade hands it the chosen product details. */
interface CameraListener
