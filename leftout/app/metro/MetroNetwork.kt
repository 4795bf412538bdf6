// Cut from src/main/java/app/metro/MetroNetwork.kt (merged class): its library parts.
// Kinds 4 (DivKit card state), 10 (Lottie mask keyframes), 12 (ad provider registry), 2 (Glide image
// header parser), 11 (gRPC call attributes and toString), the slider/binding overrides, the encoder of
// kind 1's maps and gRPC's default call options.

    /**
     * The ArrayMap in cache is both the per-tag state cache and the lock used by getCardState and
     * setCardState.
     */
    constructor(sharedState: SharedState, preferencesReadyDep: StateCache) {
        kind = 4
        container = sharedState
        this.preferencesReadyDep = preferencesReadyDep
        cache = ArrayMap<Any?, Any?>()
    }

    /**
     * container and preferencesReadyDep are parallel lists: entry i of each is built from data[i].
     */
    constructor(data: List<MaskEntry>) {
        kind = 10
        cache = data
        container = ArrayList<Any?>(data.size)
        preferencesReadyDep = ArrayList<Any?>(data.size)
        for (i in data.indices) {
            (container as ArrayList<Any?>).add(DepartureRequest(data[i].shapeValue.keyframes))
            (preferencesReadyDep as ArrayList<Any?>).add(data[i].animatableValue.createAnimation())
        }
    }


    constructor(config: StartupConfig, app: App, adsSettings: AdsSettings, services: ServiceLocator) {
        kind = 12
        container = adsSettings
        val registry = ProviderRegistry()
        preferencesReadyDep = registry
        val adsProvider = AdsProvider(adsSettings, 1)
        cache = adsProvider
        registry.register(adsSettings)
        adsProvider.resolveAdsProvider()
    }

    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<*>?, pool: BytePool?) {
        kind = 2
        Checks.checkNotNull(pool, "Argument must not be null")
        container = pool
        Checks.checkNotNull(parsers, "Argument must not be null")
        preferencesReadyDep = parsers
        cache = ParcelFileDescriptorRewinder(descriptor)
    }

    constructor(addrs: List<*>?, attrs: CallAttributes?, customOptions: Array<Array<Any?>>?) {
        kind = 11
        Validate.notNull(addrs, "addresses are not set")
        container = addrs
        Validate.notNull(attrs, "attrs")
        preferencesReadyDep = attrs
        Validate.notNull(customOptions, "customOptions")
        cache = customOptions
    }

    /**
     * The parsers are tried in list order, and the first answer other than UNKNOWN wins. Each
     * parser gets a fresh stream over a rewound descriptor.
     */
    @Throws(IOException::class)
    override fun getImageType(): ImageType {
        val charsetName = cache as ParcelFileDescriptorRewinder
        val c = container as BytePool
        val parsers = preferencesReadyDep as ArrayList<*>
        val n = parsers.size
        var i = 0
        while (i < n) {
            val parser = parsers[i] as FormatDetector
            var byteBufferState: ByteBufferState? = null
            try {
                byteBufferState = ByteBufferState(
                    FileInputStream(charsetName.rewindAndGet().fileDescriptor),
                    c
                )
                val type = parser.detectType(byteBufferState)
                if (type != ImageType.UNKNOWN) {
                    return type
                }
            } finally {
                // The finally block runs even when a parser throws. It releases the buffer state
                // and rewinds, so the next parser and decodeBitmap read from offset 0.
                byteBufferState?.release()
                charsetName.rewindAndGet()
            }
            ++i
        }
        return ImageType.UNKNOWN
    }

    @Throws(IOException::class)
    override fun getOrientation(): Int {
        val charsetName = cache as ParcelFileDescriptorRewinder
        val c = container as BytePool
        val parsers = preferencesReadyDep as ArrayList<*>
        val n = parsers.size
        var i = 0
        while (i < n) {
            val parser = parsers[i] as FormatDetector
            var byteBufferState: ByteBufferState? = null
            try {
                byteBufferState =
                    ByteBufferState(FileInputStream(charsetName.rewindAndGet().fileDescriptor), c)
                val orientation = parser.detectOrientation(byteBufferState, c)
                // -1 means this parser could not tell, so the next one is tried.
                if (orientation != -1) {
                    return orientation
                }
            } finally {
                byteBufferState?.release()
                charsetName.rewindAndGet()
            }
            ++i
        }
        return -1
    }

    override fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
        return BitmapFactory.decodeFileDescriptor(
            (cache as ParcelFileDescriptorRewinder).rewindAndGet().fileDescriptor,
            null,
            options
        )
    }

    override fun applyValue(value: Any?) {
        // A null value is applied as progress 0.
        val current = value as Long?
        val progress = current?.toFloat() ?: 0.0f
        (container as ChangeInfo).setValue(progress, false, true)
    }

    // Takes the next queued task and runs it on the single-thread executor.
    fun runNextTask() {
        // poll returns null on an empty queue. In that case cache is cleared and nothing runs.
        val task = (preferencesReadyDep as ArrayDeque<*>).poll() as QueuedTask?
        cache = task
        task?.executeOnExecutor(container as ThreadPoolExecutor)
    }

    override fun clearState() {}

    override fun subscribe(observer: ScreenListener) {
        val scope = cache as ValueScope
        val pool = preferencesReadyDep as ValueBinder
        val adsProvider = container as ChangeInfo
        val listener = ValueChangeObserver(pool, scope, adsProvider, observer)
        adsProvider.observers.add(listener)
    }

    override fun getRoot(): View {
        return container as LinearLayout
    }

    @Throws(IOException::class)
    fun encodeObject(o: Any?, stream: ByteArrayOutputStream) {
        val defaults = ProtoWriterContext.DEFAULT
        val extraEncoders = preferencesReadyDep as HashMap<*, *>
        val encoders = container as HashMap<*, *>
        val fallback = cache as FallbackEncoder
        val context = ProtoWriterContext(stream, encoders, extraEncoders, fallback)
        // A null object writes nothing to the stream.
        if (o != null) {
            // Encoders are looked up by the exact runtime class. An encoder registered for a
            // superclass does not match. A missing encoder throws EncodingException.
            val encoder = encoders[o.javaClass] as TypeEncoder<Any>?
                ?: throw EncodingException("No encoder for ${o.javaClass}")
            encoder.encode(o, context)
        }
    }

    fun getCardState(tag: CardTag): ViewState? {
        return synchronized(cache as ArrayMap<*, *>) {
            val stateMap = cache as ArrayMap<CardTag, ViewState?>
            var cardState = stateMap[tag]
            // The state is loaded lazily from the shared root states by card id. A saved value
            // must be numeric, or toLong throws.
            if (cardState == null) {
                val sharedState = container as SharedState
                val cardId = tag.id
                val saved = (sharedState.rootStates as Map<*, *>)[cardId] as String?
                cardState = if (saved != null) ViewState(saved.toLong()) else null
                // A stored null reads back the same as a missing entry, so a tag with no saved
                // value is looked up again on every call.
                stateMap[tag] = cardState
            }
            cardState
        }
    }

    fun setCardState(tag: CardTag, expiration: Long, isEnabled: Boolean) {
        // The INVALID tag is ignored.
        if (CardTag.INVALID != tag) {
            synchronized(cache as ArrayMap<*, *>) {
                val stateMap = cache as ArrayMap<CardTag, ViewState?>
                // getCardState locks the same map. JVM monitors are reentrant, so this nested call
                // does not block.
                val existingState = getCardState(tag)
                val newState = if (existingState == null) {
                    ViewState(expiration)
                } else {
                    // Keeps the existing inner states and replaces only the expiration.
                    ViewState(expiration, existingState.innerStates)
                }
                stateMap[tag] = newState
                (preferencesReadyDep as StateCache).putState(tag.id, "/", expiration.toString())
                // The shared root states are written only when isEnabled is false.
                if (!isEnabled) {
                    val sharedState = container as SharedState
                    (sharedState.rootStates as MutableMap<Any?, Any?>)[tag.id] = expiration.toString()
                }
            }
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 11 has a custom description, listing addrs, attrs and the nested
            // customOptions.
            11 -> {
                val helper = com.bumptech.glide.c.S(this)
                helper.add(container as List<*>, "addrs")
                helper.add(preferencesReadyDep as CallAttributes, "attrs")
                helper.add(Arrays.deepToString(cache as Array<Array<Any?>>), "customOptions")
                helper.toString()
            }
            else -> super.toString()
        }
    }

        @JvmStatic
        fun createDefaultConfig(): SvgHelper {
            return SvgHelper().apply {
                secondary = CallAttributes.EMPTY
                // An empty array of two-slot rows, so there are no custom options by default.
                tertiary = Array(0) { arrayOfNulls<Any?>(2) }
            }
        }

// App part waiting for app.executors.DivUtils (shell area) to compile; no caller yet.
    companion object {
        @JvmStatic
        fun getAppTitle(context: Context?): String {
            val text = context?.getString(R.string.ad_application_name)
            val text2 = context?.getString(DivUtils.getCityThemeId())
            // With a null context, both parts are null and the result is "null null".
            return "$text $text2"
        }

    }
}
