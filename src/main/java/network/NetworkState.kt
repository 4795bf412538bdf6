/*
 * Holds a snapshot of network conditions at a given timestamp. toString renders it under the
 * PhNetworkState name.
 */
package network

data class NetworkState(
    val timestamp: Long,
    val hostsStatus: HashMap<*, *>,
    val vpnActive: Boolean,
    val privateDNS: String
) {
    override fun toString(): String =
        "PhNetworkState(timestamp=$timestamp, hostsStatus=$hostsStatus, vpnActive=$vpnActive, privateDNS=$privateDNS)"
}
