// Cut from src/main/java/app/jobs/ValueFactory.kt (merged lazy initialisers): kinds 2-6 (kotlinx
// serialization descriptors), 11 (premium plan state), 14 and its constructor (premium-helper settings),
// 15-17 (Crashlytics workers), 20, 23 and the default branch (premium helper); nothing constructs them.
// import app.analytics.DebugLogger
// import app.defaults.DefaultsCatalog
// import app.defaults.DefaultsProvider
// import app.defaults.DefaultsRegistry
// import app.defaults.DefaultsStore
// import app.defaults.DefaultsTable
// import app.messages.PremiumAccess
// import app.model.ModelState
// import app.plan.PlanPhase
// import app.plan.PlanState
// import app.plan.PlanTier
// import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
// import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity

    /**
     * Only kind 14 is selected; the activity is not stored.
     */
    constructor(activity: PHSettingsActivity) : this(14)


            2 -> return DefaultsProvider.INSTANCE
            3 -> return DefaultsRegistry.INSTANCE
            4 -> return DefaultsStore.INSTANCE
            5 -> return DefaultsCatalog.INSTANCE
            6 -> return DefaultsTable.INSTANCE

            // A new plan state starts at PHASE_4 on the FREE tier.
            11 -> return PlanState().apply {
                phase = PlanPhase.PHASE_4
                tier = PlanTier.FREE
            }

            14 -> {
                val settingsCompanion = PHSettingsActivity.d
            }

            15 -> return CrashlyticsWorkers.Companion.c()
            16 -> return CrashlyticsWorkers.Companion.a()
            17 -> return CrashlyticsWorkers.Companion.b()

            20 -> {
                return PremiumAccess.instance().settings.current()
            }

            23 -> return ModelState()
            else -> {
                val helper: PremiumAccess = com.zipoapps.premiumhelper.a_2.J_2
                return 5L
            }
