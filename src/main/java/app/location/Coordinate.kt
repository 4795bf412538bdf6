/*
 * Holds a mutable latitude and longitude pair that counts two coordinates as equal when both
 * values match after rounding to six decimal places. hashCode uses the same rounded strings, so
 * equal coordinates hash alike.
 */
package app.location

import java.text.DecimalFormat

class Coordinate(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) {
    override fun equals(other: Any?): Boolean {
        // For example, latitudes 1.0000001 and 1.0000004 both format to 1.000000, so they compare
        // equal.
        return (other === this) || (other is Coordinate
                && FORMAT.format(latitude) == FORMAT.format(other.latitude)
                && FORMAT.format(longitude) == FORMAT.format(other.longitude))
    }

    // Hashes the same rounded values that equals compares.
    override fun hashCode(): Int {
        return 31 * FORMAT.format(longitude).hashCode() + FORMAT.format(latitude).hashCode()
    }

    override fun toString(): String {
        return "latitude:${latitude}".plus(" longitude:$longitude")
    }

    companion object {
        @JvmField
        val FORMAT = DecimalFormat("0.000000")
    }
}
