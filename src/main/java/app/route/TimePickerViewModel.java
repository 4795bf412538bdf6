/*
 * Holds the time-picker state for a route search as LiveData in two sets. The working values are
 * the ones the dialog edits directly (modeLiveData, dateLiveData, pickedTimeLiveData). The applied
 * values are copied from them on update (modeSelectionLiveData, pickedDateLiveData,
 * pickedTimePairLiveData). Each typed accessor creates its LiveData with a default on first call,
 * so callers use the accessors and not the raw fields, which are null until then. The static
 * helpers compare and label days in local calendar terms, and the formatting methods render only
 * the applied time.
 */
package app.route;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Calendar;
import java.util.Date;

import app.search.Route;
import util.PairResult;

public class TimePickerViewModel extends ViewModel {

    public enum TimeMode {LEAVE, ARRIVE, NOW};
    // this mode picks up the user selection instantly
    public MutableLiveData modeLiveData;
    // this mode is applied when the user presses update
    public MutableLiveData modeSelectionLiveData;

    /**
     * Working hour and minute pair from the picker; null until set.
     */
    public MutableLiveData pickedTimeLiveData;
    /**
     * Applied hour and minute pair, read by the formatting methods and adjustPickedTimeToNow.
     */
    public MutableLiveData pickedTimePairLiveData;
    /**
     * Working day, which defaults to the moment it is first read.
     */
    public MutableLiveData dateLiveData;
    public MutableLiveData pickedDateLiveData;
    public MutableLiveData displayTextLiveData;
    public MutableLiveData timeTextLiveData;
    /**
     * Has no accessor and stays null until an update creates it.
     */
    public MutableLiveData refreshLiveData;

    public final MutableLiveData<Date> dateLiveData()
    {
        if (dateLiveData == null) {
            dateLiveData = new MutableLiveData(Calendar.getInstance().getTime());
        }

        return dateLiveData;
    }


    public final MutableLiveData<String> timeTextLiveData()
    {
        if (timeTextLiveData == null) {
            timeTextLiveData = new MutableLiveData("");
        }

        return timeTextLiveData;
    }

    public final MutableLiveData<String> displayTextLiveData()
    {
        if (displayTextLiveData == null) {
            displayTextLiveData = new MutableLiveData("");
        }

        return displayTextLiveData;
    }

    public final MutableLiveData<Date> pickedDateLiveData()
    {
        if (pickedDateLiveData == null) {
            pickedDateLiveData = new MutableLiveData(null);
        }

        return pickedDateLiveData;
    }

    public final MutableLiveData<TimeMode> modeSelectionLiveData()
    {
        if (modeSelectionLiveData == null) {
            modeSelectionLiveData = new MutableLiveData(TimeMode.NOW);
        }

        return modeSelectionLiveData;
    }

    public final MutableLiveData<PairResult> pickedTimeLiveData()
    {
        if (pickedTimeLiveData == null) {
            pickedTimeLiveData = new MutableLiveData(null);
        }

        return pickedTimeLiveData;
    }

    public final MutableLiveData<PairResult> pickedTimePairLiveData()
    {
        if (pickedTimePairLiveData == null) {
            pickedTimePairLiveData = new MutableLiveData(null);
        }

        return pickedTimePairLiveData;
    }

    public final MutableLiveData<TimeMode> modeLiveData()
    {
        if (modeLiveData == null) {
            modeLiveData = new MutableLiveData(TimeMode.LEAVE);
        }

        return modeLiveData;
    }

    /**
     * Returns null before any update. Hours and minutes are zero-padded, so hour 9 and minute 5
     * give "09:05".
     */
    public final String formatPickedTime()
    {
        String output = null;

        if (pickedTimePairLiveData().getValue() != null) {
            output = String.format(java.util.Locale.US, "%02d:%02d",
                     pickedTimePairLiveData().getValue().hour,
                     pickedTimePairLiveData().getValue().minute);
        }

        return output;
    }

    /**
     * Returns "" when no time was applied. In 12-hour mode the text is reparsed with
     * Route.TIME_FORMAT_24H and reformatted; if parsing fails, the 24-hour text is returned.
     */
    public final String formatTimeToDisplay(Context context)
    {
        String output = "";

        PairResult  pair = pickedTimePairLiveData().getValue();

        app.subscription.Logger.log("i0","getTimeToDisplay pair[" + pair +"]");

        if (pair != null) {
            output = String.format(java.util.Locale.US, "%02d:%02d", pair.hour, pair.minute);

            app.subscription.Logger.log("i0", "getTimeToDisplay 24hrtime[" + output + "]");

            if (!DateFormat.is24HourFormat(context)) {
                try {
                    Date parsedDate = Route.TIME_FORMAT_24H.parse(output);
                    output = Route.TIME_FORMAT_12H.format(parsedDate);

                    app.subscription.Logger.log("i0","getTimeToDisplay 12hrtime[" + output +"]");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            app.subscription.Logger.log("i0","getTimeToDisplay return empty");
        }

        return output;
    }

    public final void adjustPickedTimeToNow()
    {
        app.subscription.Logger.log("i0","resetPickedTime");

        Calendar calendar = Calendar.getInstance();
        int hour = -1;
        int minute = -1;

        // if the hour that was selected is smaller than current
        //  or if the hour == current and the minute < current
        // then the picked time is out of range, reset it to now
        int picked = (Integer) pickedTimePairLiveData().getValue().hour;

        // E.g. at 14:30 a picked 13:50 fails this test and a picked 14:10 fails the next one, and
        // both are reset to 14:30; a picked 14:45 or 15:00 is kept.
        if (picked < calendar.get(Calendar.HOUR_OF_DAY)) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        if ((Integer) pickedTimePairLiveData().getValue().hour ==
                                        calendar.get(Calendar.HOUR_OF_DAY)) {
            if ((Integer) pickedTimePairLiveData().getValue().minute <
                                        calendar.get(Calendar.MINUTE)) {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }
        }

        // The -1 values mean no reset is needed; a reset also sets the applied mode to NOW.
        if (hour != -1 && minute != -1) {
            PairResult pair = new PairResult(hour, minute);
            pickedTimePairLiveData().setValue(pair);
            modeSelectionLiveData().setValue(TimeMode.NOW);
        }
    }


    public static String formatDayLabel(Context context, Date date, boolean dayOfWeekOnly)
    {
        Calendar pickedCalendar = Calendar.getInstance();
        pickedCalendar.setTime(date);

        Calendar nowCalendar = Calendar.getInstance();

        String output;
        final String PATTERN0 = "EEEE";
        final String PATTERN1 = "EEEE dd MMM";

        // Past dates give a negative difference and fall through to the pattern branch, like dates
        // two or more days ahead.
        int dayDifference = daysBetween(nowCalendar, pickedCalendar);

        if (dayDifference == 0) {
            output= context.getString(2131952362);
        } else
        if (dayDifference == 1) {
            output= context.getString(2131952365);
        } else {
            String pattern = PATTERN0;
            // dayOfWeekOnly gives just the weekday name; otherwise the two-digit day and short
            // month are added after it.
            if(!dayOfWeekOnly) {
                pattern = PATTERN1;
            }
            // format to day of week
            output = DateFormat.format(pattern, pickedCalendar).toString();
        }

        return output;
    }

    // whole local calendar days from the first to the second date, also across month ends
    public static int daysBetween(Calendar from, Calendar to)
    {
        // The result is negative when to falls on an earlier local day than from; callers rely on
        // that sign in their tests.
        return (int) (localDay(to) - localDay(from));
    }

    private static long localDay(Calendar calendar)
    {
        // Adding ZONE_OFFSET and DST_OFFSET turns the UTC instant into local clock time, so the
        // division splits days at local midnight; e.g. 23:30 and 00:15 the next morning fall in
        // consecutive day numbers and give a difference of 1.
        long localMillis = calendar.getTimeInMillis()
                + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return localMillis / (24L * 60 * 60 * 1000);
    }
}
