/*
 * Runs SaveCampaignTimeTask for mode 0 and mode 1 and checks where the current time lands. Mode 0
 * must write LAST_CAMPAIGN_TIME into preferences "f" and leave "l" at its default. Mode 1 must
 * write into "l", and a run with a null context must not throw.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaveCampaignTimeTaskTest {
    @Test
    public void campaignTimeGoesToTheFileOfItsMode() {
        Context context = RuntimeEnvironment.getApplication();
        // Taken before any run, so a stored value at or above it must come from the task.
        long before = System.currentTimeMillis();
        new SaveCampaignTimeTask(context, 0).run();
        assertTrue(context.getSharedPreferences("f", 0).getLong("LAST_CAMPAIGN_TIME", 0) >= before);
        assertEquals(0, context.getSharedPreferences("l", 0).getLong("LAST_CAMPAIGN_TIME", 0));
        // A null context must pass without an exception before the real mode-1 run.
        new SaveCampaignTimeTask(null, 1).run();
        new SaveCampaignTimeTask(context, 1).run();
        assertTrue(context.getSharedPreferences("l", 0).getLong("LAST_CAMPAIGN_TIME", 0) >= before);
    }
}
