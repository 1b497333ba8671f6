/*
 * Robolectric tests of PrayerAlarms, run against the application context with no activity. One
 * posts in an unknown mode and checks the fallback channel and the setup of all three channels.
 * The other pins down how getPrayers treats a schedule with no "prayers" list and one with a
 * non-object entry.
 */
package app.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unknownModeGoesToTheSilentChannelAndAdhanPlaysTheAppsSound() {
        PrayerAlarms.showNotification(context, "Asr", "15:30", "loud");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // "loud" is not one of the channel names, so the post falls back to "vibrate". get(0)
        // takes the first notification this test posted.
        assertEquals("vibrate", shadowOf(manager).getAllNotifications().get(0).getChannelId());

        // One post leaves all three channels in place, not just the one it used. Otherwise these
        // lookups would return null and the chained getSound calls would throw.
        assertNull(manager.getNotificationChannel("vibrate").getSound());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel("beep").getSound());
        // Adhan's sound is an android.resource URI built from the package and a resource id. The
        // next assertion checks that this id names the entry "adhan".
        assertEquals("android.resource://com.sherazahmad.vaktija/2130968576",
                manager.getNotificationChannel("adhan").getSound().toString());
        assertEquals("adhan", context.getResources().getResourceEntryName(2130968576));
    }

    @Test
    public void prayersAreEmptyWithoutTheListAndANonObjectEntryThrows() throws JSONException {
        // A schedule with no "prayers" key yields an empty list rather than an exception.
        assertTrue(PrayerAlarms.getPrayers(new JSONObject("{\"mode\":\"beep\"}")).isEmpty());
        assertThrows(JSONException.class,
                () -> PrayerAlarms.getPrayers(new JSONObject("{\"prayers\":[{\"at\":1},2]}")));
    }
}
