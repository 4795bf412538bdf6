// Stand-in for the premium-helper SDK's purchase result: the sku bought and the purchase, null when not purchased.
package billing

import com.android.billingclient.api.Purchase

class PurchaseResult(val sku: String, val purchase: Purchase?)
