package iap

/** The in-app purchase status the home screen records after each billing update. */
class IapStatus {
    @JvmField
    var active = false

    companion object {
        private val instance = IapStatus()

        @JvmStatic
        fun getInstance(): IapStatus = instance
    }
}
