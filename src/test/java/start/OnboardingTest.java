/*
 * Drives a fresh install through onboarding with StartApp and checks which step each tap leads to.
 * launch(false) leaves the seen flag unset, so the launcher reaches OnboardingActivity. Each step
 * is read from the fragment in its container. The test first taps the button so the step asks for
 * permissions, then answers the request, and only then reads the next step. StartApp's servers and
 * statics live for the whole JVM, so endProcess runs after every test.
 */
package start;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.isubway.onboarding.OnboardingActivity;
import com.melvovio.isubway.onboarding.OnboardingManager;
import com.zipoapps.premiumhelper.PremiumHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.ui.actions.NotificationPermissionFragment;
import app.ui.actions.ReadyFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    /**
     * Gives null when the container holds no fragment, so an instanceof check against it fails
     * rather than throwing.
     */
    private static Object step(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.onboarding_activity_main);
    }

    private static void tap(Activity activity) {
        activity.findViewById(R.id.onboarding_button).performClick();
        // Runs what the click posted to the main thread, such as a fragment change or a permission
        // request, before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the permission dialog the step opened. */
    private static void answer(Activity activity, int result) {
        // Reads the request the last tap made, so this must follow a tap on a step that asks for
        // permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant goes into the shadow application first, so a later permission check by the
            // app agrees with the result delivered below. A denial leaves the grants as they were.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Every requested permission gets the same answer; two permissions granted give {0, 0}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // StartApp.settle passes over the permission-request intent, so the test hands the result
        // straight to the activity, as the system would after its dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunGrantsLocationThenFinishesOnHome() throws Exception {
        StartApp start = new StartApp();
        Activity onboarding = start.launch(false);
        assertTrue(onboarding instanceof OnboardingActivity);
        tap(onboarding);
        answer(onboarding, PackageManager.PERMISSION_GRANTED);
        assertTrue(step(onboarding) instanceof NotificationPermissionFragment);
        tap(onboarding);
        answer(onboarding, PackageManager.PERMISSION_GRANTED);
        assertTrue(step(onboarding) instanceof ReadyFragment);
        // The end (DispatchRunnable kind 2): the shipped defaults leave the start-like-pro screen off, so home follows.
        tap(onboarding);
        // A null intent makes follow start whatever the last tap launched and return the activity
        // then in front.
        assertTrue(start.follow(null) instanceof HomeActivity);
        // Completion is checked in two places: the intro flag of PremiumHelper and the same seen
        // key that launch(true) writes for a returning user.
        assertTrue(PremiumHelper.getInstance().isIntroComplete());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("OnboardingPrefs", 0).getBoolean(OnboardingManager.getSeenKey(), false));
    }

    @Test
    public void deniedLocationStillMovesOn() throws Exception {
        Activity onboarding = new StartApp().launch(false);
        tap(onboarding);
        // Even after a denial, the flow must reach the notification step.
        answer(onboarding, PackageManager.PERMISSION_DENIED);
        assertTrue(step(onboarding) instanceof NotificationPermissionFragment);
    }
}
