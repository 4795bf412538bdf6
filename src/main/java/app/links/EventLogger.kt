package app.links

import java.util.LinkedList

/**
 * Helpers of MetroNetwork.parseNetwork that build the service links: each link is the key
 * "service,from,to", and the links of a service are joined into chains.
 */
object EventLogger {
    @JvmStatic
    fun collectLink(serviceKeys: MutableSet<String>, linkKeys: MutableSet<String>, from: Int, to: Int, serviceKey: String) {
        serviceKeys.add(serviceKey)
        linkKeys.add("$serviceKey,$from,$to")
    }

    /**
     * One round of joining: a chain whose first link starts where an earlier chain of the same
     * service ends is appended to it. Returns fewer chains when anything was joined.
     */
    @JvmStatic
    fun mergeChains(chains: List<*>): List<*> {
        val merged = ArrayList<LinkedList<String>>()
        for (item in chains) {
            val chain = LinkedList(item as List<String>)
            val first = chain.peekFirst()?.split(",")
            val target = merged.find { candidate ->
                val last = candidate.peekLast()?.split(",")
                last != null && first != null && last[0] == first[0] && last[2] == first[1] && last[1] != first[2]
            }
            if (target != null) target.addAll(chain) else merged.add(chain)
        }
        return merged
    }
}
