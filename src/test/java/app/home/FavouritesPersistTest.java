/*
 * Checks that home, work and saved favourites written through one ShortcutFavouriteViewModel are
 * read back by new ones. It also checks that clearing the home slot sticks, even when the slot is
 * cleared a second time with nothing set.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouritesPersistTest {
    @Test
    public void homeWorkAndFavouritesSurviveANewViewModelAndHomeClears() {
        Context context = RuntimeEnvironment.getApplication();
        ShortcutFavouriteViewModel first = new ShortcutFavouriteViewModel();
        first.updateHomeFavourite(context, new Place("MX-BAL", "Balderas", "MX-BAL"));
        first.updateWorkFavourite(context, new Place("MX-ZOC", "Zócalo", "MX-ZOC"));
        first.saveFavourite(context, new Place("MX-HID", "Hidalgo", "MX-HID"));

        // A new view model can only see these through what the first one stored via the context.
        ShortcutFavouriteViewModel second = new ShortcutFavouriteViewModel();
        assertEquals("Balderas", second.getHomeFavourite(context).getValue().getName());
        assertEquals("MX-ZOC", second.getWorkFavourite(context).getValue().getStationId());
        assertTrue(new ShortcutFavouriteViewModel().containsFavourite(context, "MX-HID"));
        second.getFavourites(context);
        // Lets the work getFavourites posted to the main looper finish before the check is
        // repeated.
        ShadowLooper.idleMainLooper();
        assertTrue(second.containsFavourite(context, "MX-HID"));

        // clearing home with the slot set, then again with nothing set
        second.updateHomeFavourite(context, null);
        second.updateHomeFavourite(context, null);
        // This reads through another new view model, so the cleared slot is checked in storage.
        assertNull(new ShortcutFavouriteViewModel().getHomeFavourite(context).getValue());
    }
}
