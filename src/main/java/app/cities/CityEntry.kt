package app.cities

/** A city of the cross-promotion list: its name and its picture. */
class CityEntry(@JvmField val name: String, @JvmField val drawable: Int)
