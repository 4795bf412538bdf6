// Cut from src/main/java/app/config/MapBundleHelper.kt (merged class): the instance roles of library
// interfaces (RxJava error consumer and zip function, Glide media initialisers, ThreeTenBP query,
// Firebase registrar, OkHttp log-only callback, Gson constructor, premium-helper result wrapper).
// The class declared:
// class MapBundleHelper : y7.c<kotlin.Throwable>, y7.b_2<kotlin.Array<kotlin.Any?>, kotlin.Any>, G.p_2, G.G_2<ParcelFileDescriptor>, Callback, M1.e<kotlin.Any?>, V8.k_2<kotlin.Any?>, T.f<kotlin.Long>, U6.u_2, E4.f, ObjectConstructor<kotlin.Any> {

    override fun construct(): kotlin.Any {
        when (type) {
            // Type 24 builds an insertion-ordered map. Every other type builds a deque.
            24 -> return java.util.LinkedHashMap<kotlin.Any?, kotlin.Any?>()
            else -> return java.util.ArrayDeque<kotlin.Any?>()
        }
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        Logger.debug("a", "request response")
        try {
            // The response is closed without reading the body, which releases its connection.
            // Close failures are only printed.
            response.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: okhttp3.Call, e: IOException) {
        Logger.debug("a", "request failure")
    }

    override fun a(value: kotlin.Long?) {
    }

    override fun accept(error: kotlin.Throwable?) {
        // The error is wrapped before being handed on, so it is reported as an unhandled Rx error.
        F1.b_2.G(OnErrorNotImplementedException(error))
    }

    override fun apply(values: kotlin.Array<kotlin.Any?>): kotlin.Any {
        // Expects exactly [name, payload]. Either element may be null. A wrong element type throws
        // ClassCastException.
        if (values.size != 2) {
            throw java.lang.IllegalArgumentException("Array of size 2 expected but got " + values.size)
        }
        val name = values[0] as kotlin.String?
        val payload = values[1] as Payload?
        return NamedPayload(name, payload)
    }

    override fun b(value: kotlin.Any?) {
    }

    override fun c(pool: A.b_2?, bitmap: Bitmap?) {
    }

    override fun d(reviewUiShown: U6.w_2) {
    }

    override fun e(container: U.T0_2?): kotlin.Any? {
        return AnalyticsConnectorRegistrar.zza(container)
    }

    override fun f() {
    }

    override fun g(event: E4.g_2?) {
    }

    override fun j(temporal: V8.h_2): kotlin.Any? {
        when (type) {
            13 -> return R8.c.from(temporal)
            16 -> return temporal.query(this)
            else -> {
                val epochDay = V8.a_2.EPOCH_DAY
                // Returns null when the temporal has no epoch day.
                return if (temporal.isSupported(epochDay)) R8.h_2.t(temporal.getLong(epochDay)) else null
            }
        }
    }

    @Throws(IOException::class)
    override fun l(extractor: MediaExtractor, descriptor: ParcelFileDescriptor) {
        // The descriptor is not closed here and stays owned by the caller.
        extractor.setDataSource(descriptor.fileDescriptor)
    }

    override fun n(retriever: MediaMetadataRetriever, descriptor: ParcelFileDescriptor) {
        // The descriptor is not closed here and stays owned by the caller.
        retriever.setDataSource(descriptor.fileDescriptor)
    }

    // Wraps the block's result, or any exception it throws, in a result object.
    suspend fun safeCall(block: suspend () -> kotlin.Any?): kotlin.Any {
        // Only Exception is caught, and Errors propagate. Kotlin's CancellationException is an
        // Exception, so coroutine cancellation is also returned as a failure value rather than
        // rethrown.
        return try {
            com.zipoapps.premiumhelper.util.x_2(block())
        } catch (e: java.lang.Exception) {
            com.zipoapps.premiumhelper.util.w_2(e)
        }
    }

