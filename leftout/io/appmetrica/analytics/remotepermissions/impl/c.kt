/*
 * Converts between a_2's set of strings and f's array of byte arrays, turning each string into
 * bytes and back; a null array yields an empty set.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class c : ProtobufConverter {
    override fun fromModel(model: Any?): Any {
        return a(model as a_2)
    }

    override fun toModel(proto: Any?): Any {
        return a(proto as f)
    }

    fun a(model: a_2) = f().apply {
        a = model.a.map { it.toByteArray() }.toTypedArray()
    }

    fun a(proto: f) = a_2(
        proto.a?.map {
            String(it)
        }?.toSet() ?: emptySet()
    )
}
