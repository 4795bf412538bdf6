// Stand-in for the premium-helper SDK's task that the settings drawer's version line starts on the IO
// dispatcher: the first commit names it only, so what the SDK does there can't be told. Here it opens the
// system's page of this app, which shows the installed version.
package tasks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

class ActivityLaunchTask(private val activity: Activity, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.Main) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
