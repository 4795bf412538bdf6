/*
 * Opens the time picker dialog on a bare themed activity, sets 9:05, chooses arrive-by and presses
 * update. It then checks the activity-scoped TimePickerViewModel: it must hold the ARRIVE mode and
 * give zero-padded hours and minutes both raw and for display.
 */
package app.route;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.isubway.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerTest {
    @Test
    public void arriveByTimeIsAppliedAsHoursAndMinutes() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        // The theme is set before setup, so the activity's views are built with it.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        // With the system clock set to 24-hour, the displayed time must read 09:05 and not a
        // 12-hour form.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "timepicker");
        // show only queues a fragment transaction; idling the main looper commits it, so
        // timePicker and the buttons exist below.
        ShadowLooper.idleMainLooper();

        dialog.timePicker.setHour(9);
        dialog.timePicker.setMinute(5);
        dialog.arriveButton.performClick();
        dialog.updateButton.performClick();

        // The provider returns the activity-scoped instance, so these checks pass only if the
        // dialog wrote its choice to that same model.
        TimePickerViewModel model = new ViewModelProvider(activity).get(TimePickerViewModel.class);
        assertEquals(TimePickerViewModel.TimeMode.ARRIVE, model.modeSelectionLiveData().getValue());
        assertEquals("09:05", model.formatPickedTime());
        assertEquals("09:05", model.formatTimeToDisplay(activity));
    }
}
