// Cut from app/runtime/DispatchRunnable.kt (the `when (kind)` of run()): kind 20 only finishes
// premium-helper's own delete-account activity; no app code constructs DispatchRunnable kind 20.
//
// import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
//
//            20 -> (target as PhDeleteAccountActivity).finish()
