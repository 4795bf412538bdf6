/*
 * Initializes the ad SDK once per AdManager instance, picking an initializer from the remotely
 * configured ads provider and bounding it by a remote timeout. Startup timestamps and the provider
 * name are recorded on the shared StartupTracker, which is created on demand if absent. The state
 * flow goes false while initialization runs and true once it ends, whether it succeeded, failed or
 * timed out, so observers can wait on it. getAdsProvider parses the configured provider name and
 * falls back to the parameter default when the name is unknown.
 */
package ads

import com.melvovio.isubway.mexico.App
import config.AdNetwork
import config.RemoteConfigStore
import initializers.BasicSdkInitializer
import initializers.ConfiguredSdkInitializer
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout
import logging.Logger
import performance.StartupTracker
import app.ui.AdSdkInitializer
import settings.AdSettings
import settings.ConfigKeys

class AdManager(
    val app: App,
    val adConfig: RemoteConfigStore,
    val settings: AdSettings
) {
    /**
     * Holds the current state of the ad sdk initialization status.
     *
     * */
    val state = MutableStateFlow(false)

    /**
     * Guards against a second initializeAdSdk call; it is set before any work and never reset, so
     * a failed attempt is not retried.
     */
    val initialized = AtomicBoolean(false)

    suspend fun initializeAdSdk() {
        // Only the first call runs the initialization.
        if (initialized.getAndSet(true)) {
            return
        }
        state.update { false }

        var startTracker = StartupTracker.instance
        if (startTracker == null) {
            startTracker = StartupTracker()
            StartupTracker.instance = startTracker
        }
        startTracker.startupData?.setAdManagerStartTimestamp(System.currentTimeMillis())

        var providerTracker = StartupTracker.instance
        if (providerTracker == null) {
            providerTracker = StartupTracker()
            StartupTracker.instance = providerTracker
        }
        val providerName = getAdsProvider().name
        providerTracker.startupData?.setAdProvider(providerName)

        // The config value is in seconds, so 5 becomes 5000 ms; a fractional value is truncated
        // first, so 2.7 gives 2000 ms.
        val timeoutMillis =
            (adConfig.get(ConfigKeys.PH_AD_MANAGER_TIMEOUT_SECONDS) as Number).toInt().toLong() * 1000
        // Chosen by enum position: ordinal 0 uses the basic initializer, and 1 uses the configured
        // one, which also takes settings.
        val initializer: AdSdkInitializer = when (getAdsProvider().ordinal) {
            0 -> BasicSdkInitializer(app, adConfig)
            1 -> ConfiguredSdkInitializer(app, adConfig, settings)
            else -> throw NoWhenBranchMatchedException()
        }
        try {
            withTimeout(timeoutMillis) {
                initializer.initializeSdk(this@AdManager)
            }
        } catch (e: Exception) {
            Logger.shared.error("[AdManager] initializeAdSdk Failed to initialize SDK. Error - " + e.message)
        } finally {
            var endTracker = StartupTracker.instance
            if (endTracker == null) {
                endTracker = StartupTracker()
                StartupTracker.instance = endTracker
            }
            endTracker.startupData?.setAdManagerEndTimeStamp(System.currentTimeMillis())
            state.update { true }
        }
    }

    fun getAdsProvider(): AdNetwork {
        val param = ConfigKeys.PH_ADS_PROVIDER
        val key = param.key
        val defaultValue = param.defaultValue
        val value = adConfig.getValue(adConfig, key, defaultValue) as String
        return try {
            AdNetwork.valueOf(value.uppercase(Locale.ROOT))
        } catch (e: IllegalArgumentException) {
            // Falls back to the parameter's default provider.
            Logger.shared.warn(
                "Invalid remote value for for '" + key.javaClass.simpleName + "': " + value +
                    ". Returning key's default value."
            )
            AdNetwork.valueOf((defaultValue as String).uppercase(Locale.ROOT))
        }
    }
}
