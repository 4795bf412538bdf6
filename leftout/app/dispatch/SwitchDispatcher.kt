/*
 * Runs one of many single-argument callbacks, chosen by an integer kind. Each SwitchDispatcher
 * pairs a captured target with a kind fixed at construction. invoke casts both the argument and
 * the target to the types that branch expects, so a target paired with the wrong kind fails with
 * ClassCastException. The branches cover building and describing serialization descriptors, JSON
 * tree encoding, refreshing billing purchases, DataStore upkeep, settings feedback, status-bar
 * appearance, building paywall UI state and scheduling work. Branches run only for their side
 * effects return Unit, while the rest return the value they compute.
 */
package app.dispatch

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.multiprocess.RemoteWorkManager
import app.configuration.ConfigKeys
import app.offers.OfferResult
import app.offers.OffersFailure
import app.offers.OffersLoaded
import app.offers.PurchaseResult
import app.paywall.OfferUiState
import app.paywall.OfferViewModel
import app.premium.InstanceHolder
import app.subscription.BillingLog
import app.subscription.BillingManager
import app.subscription.RequestState
import app.support.ResultUtils
import app.support.TaskRunnable
import com.melvovio.isubway.SplashActivity
import com.zipoapps.premiumhelper.a_2
import com.zipoapps.premiumhelper.ui.settings.secret.PhSecretSettingsActivity
import com.zipoapps.premiumhelper.util.A_2
import com.zipoapps.premiumhelper.util.I_2
import com.zipoapps.premiumhelper.util.J
import com.zipoapps.premiumhelper.util.x_2
import com.zipoapps.premiumhelper.util.y_2
import java.text.MessageFormat
import kotlin.NoWhenBranchMatchedException
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.internal.AbstractJsonTreeEncoder

// Shared implementation of several single-argument lambdas; [kind] selects the body, [target] is the captured value.
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
class SwitchDispatcher(val target: Any, val kind: Int) : (Any?) -> Any? {
    /**
     * Kinds with no branch of their own fall into the final else branch, which expects a Throwable
     * argument.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            p1 as ClassSerialDescriptorBuilder
            p1.annotations = emptyList()
            Unit
        }
        1 -> {
            p1 as ClassSerialDescriptorBuilder
            p1.element("type", String.serializer().descriptor)
            // The value element is declared CONTEXTUAL and named after the base class, for example
            // kotlinx.serialization.Polymorphic<Shape> for a base class Shape, so the concrete
            // subtype is resolved at runtime from the type element.
            p1.element("value", buildSerialDescriptor("kotlinx.serialization.Polymorphic<${(target as PolymorphicSerializer<*>).baseClass.simpleName}>", SerialKind.CONTEXTUAL))
            p1.annotations = emptyList()
            Unit
        }
        2 -> {
            // Formats element p1 of a descriptor as "name: serialName", for example "id:
            // kotlin.Int"; an index out of range throws.
            p1 as Int; target as SerialDescriptorImpl;  "${target.elementNames[p1]}: ${target.elementDescriptors[p1].serialName}"
        }
        3 -> {
            p1 as ClassSerialDescriptorBuilder
            p1.annotations = emptyList()
            Unit
        }
        4 -> {
            p1 as Int; target as PluginGeneratedSerialDescriptor;  "${target.names[p1]}: ${target.getElementDescriptor(p1).serialName}"
        }
        5 -> {
            p1 as ClassSerialDescriptorBuilder
            // Elements are declared in the order first, second, third, and that order is the index
            // order the triple's encoder and decoder rely on.
            target as TripleSerializer<*, *, *>; p1.element("first", target.aSerializer.descriptor); p1.element("second", target.bSerializer.descriptor); p1.element("third", target.cSerializer.descriptor); Unit
        }
        6 -> {
            // Stores the element under the tag on top of tagStack; if no tag has been pushed,
            // last() throws NoSuchElementException.
            p1 as JsonElement; target as AbstractJsonTreeEncoder;  target.putElement(target.tagStack.last(), p1); Unit
        }
        7 -> {
            p1 as JsonElement
            @Suppress("UNCHECKED_CAST")
            (target as Ref.ObjectRef<JsonElement>).element = p1; Unit
        }
        8 -> {
            // Handles a successful purchase query: the ownedPurchases set is cleared first, so it
            // holds only what this query returned, and then each purchase goes to handlePurchase
            // in list order.
            p1 as List<*>; target as BillingManager;  run {
            @Suppress("UNCHECKED_CAST")
            val list = p1 as List<PurchaseResult>
            val purchases = list.map { it.purchase }.toMutableList()
            Log.d(BillingManager.TAG, "Query inventory was successful. [" + purchases.size + "] purchases found")

            target.ownedPurchases.clear()
            for (p in purchases) {
                target.handlePurchase(p)
            }

            // [the purchases-queried lines that stood here stand in src/main/java/app/subscription/QueryPurchasesBlock.kt]
            Unit
        }

        }
        9 -> {
            // Logs the DataStore corruption with its stack trace under the FirebaseSessions tag
            // and returns the result of the call on the captured target.
            p1 as CorruptionException;  Log.w("FirebaseSessions", "CorruptionException in session data DataStore", p1); O2.L_2((target as O2.M).a.a(null), null, null)
        }
        10 -> {
            // Prints a collection that contains itself as a placeholder instead of recursing into
            // toString, which would overflow the stack.
            if (p1 === target) "(this Collection)" else p1.toString()
        }
        11 -> {
            // Edits the preferences in place and returns null. Each set-valued entry is reduced to
            // the single value computed from the current time, or removed if it lacks that value.
            // The number of sets kept is then written under a counter key.
            p1 as MutablePreferences; target as W1.j_2;  run {
            val prefs = p1
            var validCount = 0L
            for ((key, value) in prefs.asMap()) {
                if (value is Set<*>) {
                    // Keep only the current entry of each stored set; drop sets without it
                    @Suppress("UNCHECKED_CAST")
                    val skus = value as Set<String>
                    // The comparison value is computed on every iteration, so entries checked just
                    // either side of a time boundary can be compared against different values.
                    val currentTimestamp = target.b(System.currentTimeMillis())
                    if (skus.contains(currentTimestamp)) {
                        @Suppress("UNCHECKED_CAST")
                        prefs.set(key as Preferences.Key<Set<String>>, setOf(currentTimestamp))
                        validCount += 1
                    } else {
                        prefs.remove(key)
                    }
                }
            }
            val records = W1.j_2.c
            // With three sets kept, the counter key is set to 3. With none kept, the key is
            // removed rather than stored as 0.
            if (validCount == 0L) {
                prefs.remove(records)
            } else {
                prefs.set(records, validCount)
            }
            null
        }

        }
        12 -> {
            p1 as y_2;  run {
            // A success shows "Result=" and the value. A failure shows the error's localized
            // message, or "Error" when the error or its message is null.
            val text = if (p1 is x_2) "Result=${ResultUtils.valueOf(p1)}" else "Result=${(ResultUtils.errorOf(p1)?.localizedMessage ?: "Error")}"
            Toast.makeText(target as PhSecretSettingsActivity, text, Toast.LENGTH_SHORT).show()
            Unit
        }

        }
        13 -> {
            (p1 as Boolean);  run {
            // The Boolean argument is ignored. The coroutine is launched in viewModelScope, so it
            // is cancelled when the ViewModel is cleared.
            target as com.zipoapps.premiumhelper.ui.settings.secret.c
            @Suppress("UNCHECKED_CAST")
            target.viewModelScope.launch(block = com.zipoapps.premiumhelper.ui.settings.secret.h_2(target, null) as suspend CoroutineScope.() -> Unit)
            Unit
        }

        }
        14 -> {
            p1 as Resources
            val attrs = intArrayOf(android.R.attr.windowLightStatusBar)
            val ta = (target as AppCompatActivity).getTheme().obtainStyledAttributes(attrs)
            // A null result means the theme does not set windowLightStatusBar at all, which lets
            // the night-mode check below decide.
            val result: Boolean? = if (ta.hasValue(0)) ta.getBoolean(0, false) else null
            val isNight = (p1.getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            val value = if (result != null) !result else null
            // If the theme sets a light status bar, the result is false, and if it sets a dark
            // one, the result is true. With no theme value, the result is true only when the
            // configuration's uiMode is night.
            value ?: isNight
        }
        15 -> {
            p1 as KTypeProjection;  run {
            val typeProjection = p1
            val variance = typeProjection.variance
            // A null variance marks a star projection. Otherwise the type text gets an "in " or
            // "out " prefix, for example "out kotlin.String", and invariant types are shown bare.
            val delegate = if (variance == null) "*" else {
                val kType = typeProjection.type
                val desc = (kType as? TypeReference)?.asString(true) ?: kType.toString()
                when (variance) {
                    KVariance.INVARIANT -> desc
                    KVariance.IN -> "in $desc"
                    KVariance.OUT -> "out $desc"
                }
            }
            delegate
        }

        }
        16 -> {
            // The argument is ignored, and the captured no-argument lambda's result is returned as
            // is.
            @Suppress("UNCHECKED_CAST")
            (target as () -> Any?).invoke()
        }
        // [lines 234-238 stand in src/main/java/app/dispatch/SwitchDispatcher.kt]
        18 -> {
            p1 as List<*>; target as OfferViewModel;  run {
                // Builds the paywall OfferUiState from the list of offer results. An empty list
                // throws RuntimeException.
                val mainOffer = (p1.firstOrNull() as OfferResult?) ?: throw RuntimeException("Main Offer details not found")
                val oneTimeOffer = target.hasOneTimeOffer()
                val subscriptionMode = target.subscriptionMode
                // The text resource depends on the offer. A one-time offer outside subscription
                // mode gets a fixed id. Otherwise a loaded offer's product id decides the trial
                // length, and an offer with no loaded product details falls back to a default id.
                val textRes = if (oneTimeOffer && !subscriptionMode) {
                    2131952154
                } else {
                    val application: Context = target.getApplication()
                    if ((mainOffer as? OffersLoaded)?.productDetails != null) {
                        val premiumHelper = InstanceHolder.instance()
                        val trial = when (mainOffer) {
                            is OffersFailure -> I_2.NONE
                            is OffersLoaded -> {
                                val productId = mainOffer.productDetails.productId
                                // Trial length is read from substrings of the product id. For
                                // example, "premium_trial_7d_monthly" gives SEVEN_DAYS, and an id
                                // with no known marker gives NONE.
                                if (productId.contains("trial_0d")) {
                                    I_2.NONE
                                } else if (productId.contains("trial_3d")) {
                                    I_2.THREE_DAYS
                                } else if (productId.contains("trial_7d")) {
                                    I_2.SEVEN_DAYS
                                } else if (productId.contains("trial_30d")) {
                                    I_2.THIRTY_DAYS
                                } else {
                                    I_2.NONE
                                }
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                        if (trial != I_2.NONE) {
                            val string = application.getString(2131952320)
                            // A non-blank string under this resource takes precedence over the
                            // per-trial texts. When the PH_SHOW_TRIAL_ON_CTA setting is false, a
                            // generic id is used instead.
                            if (!string.isBlank()) {
                                2131952320
                            } else if (!(premiumHelper.i.f(ConfigKeys.PH_SHOW_TRIAL_ON_CTA) as Boolean)) {
                                2131952185
                            } else {
                                when (trial) {
                                    I_2.NONE -> 2131952184
                                    I_2.THREE_DAYS -> 2131952180
                                    I_2.SEVEN_DAYS -> 2131952181
                                    I_2.THIRTY_DAYS -> 2131952179
                                }
                            }
                        } else {
                            2131952184
                        }
                    } else {
                        2131952185
                    }
                }
                // A one-time offer outside subscription mode shows its one-time formatted price,
                // or null when the offer did not load.
                val currentPrice: String? = if (target.hasOneTimeOffer() && !subscriptionMode) {
                    if (mainOffer is OffersLoaded) mainOffer.productDetails.oneTimePurchaseOfferDetails?.formattedPrice else null
                } else {
                    val priceFormat = A_2.LONG
                    val formatter = target.priceFormatter
                    val logger = a9.d.a
                    logger.p("PremiumHelper")
                    logger.a("Formatting SKU price for offer: $mainOffer")
                    var price = ""
                    // A failed offer leaves the price as an empty string, as does a loaded
                    // subscription that has no pricing phase.
                    if (mainOffer !is OffersFailure) {
                        if (mainOffer !is OffersLoaded) {
                            throw NoWhenBranchMatchedException()
                        }
                        // Takes the last pricing phase of the first subscription offer.
                        val phasePrice = mainOffer.productDetails.subscriptionOfferDetails?.getOrNull(0)?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
                        if (phasePrice != null) {
                            // priceFormat is set to LONG just above, so the pattern-based
                            // formatting below is the branch taken.
                            if (priceFormat == A_2.SHORT) {
                                price = phasePrice
                            } else {
                                val sku = mainOffer.sku
                                // The billing period comes from the sku suffix. For example,
                                // "_yearly" gives YEARLY, and an unknown suffix is treated like
                                // "_onetime".
                                val period = if (sku.endsWith("_onetime")) J.NONE
                                else if (sku.endsWith("_weekly")) J.WEEKLY
                                else if (sku.endsWith("_monthly")) J.MONTHLY
                                else if (sku.endsWith("_yearly")) J.YEARLY
                                else J.NONE
                                val trial = if (sku.contains("trial_0d")) {
                                    I_2.NONE
                                } else if (sku.contains("trial_3d")) {
                                    I_2.THREE_DAYS
                                } else if (sku.contains("trial_7d")) {
                                    I_2.SEVEN_DAYS
                                } else if (sku.contains("trial_30d")) {
                                    I_2.THIRTY_DAYS
                                } else {
                                    I_2.NONE
                                }
                                val resources = formatter.a.resources
                                val pattern = when (period) {
                                    // The trial's ordinal indexes the period's string array, so
                                    // each array needs one entry per trial value, in declaration
                                    // order.
                                    J.WEEKLY -> resources.getStringArray(2130903043)[trial.ordinal]
                                    J.MONTHLY -> resources.getStringArray(2130903042)[trial.ordinal]
                                    J.YEARLY -> resources.getStringArray(2130903044)[trial.ordinal]
                                    J.NONE -> resources.getString(2131952306)
                                }
                                // MessageFormat puts the phase price into the pattern's
                                // placeholders, for example turning a pattern "{0}/month" and the
                                // price "$4.99" into "$4.99/month".
                                price = MessageFormat.format(pattern, phasePrice)
                            }
                        }
                    }
                    price
                }
                val secondSub = (p1.firstOrNull() as OfferResult?) ?: throw RuntimeException("Secondary Offer details not found")
                // An old price is given only for a loaded one-time offer outside subscription
                // mode. Otherwise it is null.
                val oldPrice = if (target.hasOneTimeOffer() && !subscriptionMode && secondSub is OffersLoaded) {
                    secondSub.productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                } else {
                    null
                }
                val oneTimeState = target.hasOneTimeOffer()
                // The terms and privacy URLs are read from configuration and cast to String, so a
                // non-string value throws ClassCastException.
                val termsUrl = InstanceHolder.instance().i.f(ConfigKeys.PH_TERMS_URL) as String
                val privacyUrl = InstanceHolder.instance().i.f(ConfigKeys.PH_PRIVACY_URL) as String
                OfferUiState(oneTimeState, target.subscriptionMode, textRes, currentPrice, oldPrice, termsUrl, privacyUrl)
            }

        }
        19 -> {
            // With KEEP, a request is ignored while unique work named AcknowledgePurchaseWorker is
            // still pending or running.
            p1 as RemoteWorkManager; p1.enqueueUniqueWork("AcknowledgePurchaseWorker", ExistingWorkPolicy.KEEP, target as OneTimeWorkRequest); Unit
        }
        else -> {
            // Passes the throwable to the object returned by the captured target's e() method.
            p1 as Throwable; (target as a_2).e().d(p1); Unit
        }
    }
}
