// Stand-in for the premium-helper SDK's configuration holder (one shared instance); nothing is read from it here.
package config

class ConfigHelper {
    companion object {
        @JvmField var instance: ConfigHelper? = null
    }
}
