// Cut from src/main/java/app/ui/LocalizedStrings.kt (merged class LocalizedStringsManager): its roles
// as a DivKit value provider and view property delegate, and kind 3 (a main-thread handler callback);
// nothing constructs these. The class declared:
// class LocalizedStringsManager : ValueProvider, ReadOnlyProperty<View, Any?> {

    constructor(value: Map<*, *>) {
        this.value = value
    }


        when (mode) {
            3 -> {
                value = Any()
                Handler(Looper.getMainLooper(), MessageCallback(this, 1))
            }
        }

    /**
     * Leaves value null, so value must be set to a map before get or getLocalizedString is called.
     */
    constructor()

    override fun get(name: String): Any? = (value as Map<*, *>)[name]

    override fun getValue(thisRef: View, property: KProperty<*>): Any? = value

