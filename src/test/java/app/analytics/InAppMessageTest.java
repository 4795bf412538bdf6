/*
 * Checks that launching the app fires both the foreground and the app-launch in-app messaging
 * events.
 */
package app.analytics;

import static org.junit.Assert.assertTrue;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {
    @After
    public void endProcess() {
        // Ends the launched process after each test so the next launch starts afresh.
        StartApp.endProcess();
    }

    @Test
    public void theHomeScreenInTheForegroundTriggersItsInAppMessagesAndOnceTheOwnedPurchasesAreQueriedItsLaunchOnes() throws Exception {
        // The asserts follow straight after launch, so both events must fire during it.
        new StartApp().launch();
        assertTrue(FirebaseInAppMessaging.getInstance().triggeredEvents.contains("in_app_message_trigger_foreground"));
        assertTrue(FirebaseInAppMessaging.getInstance().triggeredEvents.contains("in_app_message_trigger_app_launch"));
    }
}
