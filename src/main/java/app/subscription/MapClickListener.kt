package app.subscription

/** The activity a PurchaseDialogFragment attaches to must implement this. */
interface MapClickListener
