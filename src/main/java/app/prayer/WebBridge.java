/*
 * Exposes methods to the page's JavaScript, which calls them off the UI thread. View work is
 * therefore posted through runOnUiThread, while notification and alarm work runs directly with the
 * application context.
 */
package app.prayer;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.sherazahmad.vaktija.MainActivity;

public final class WebBridge {
    public final MainActivity activity;

    public WebBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final int versionCode() {
        return 1;
    }

    @JavascriptInterface
    public final void setBarColor(String hex) {
        activity.runOnUiThread(new BarColorTask(this, hex));
    }

    @JavascriptInterface
    public final void test(String mode) {
        // Only posts the permission request; the test alert below is sent right away without
        // waiting for the answer.
        activity.runOnUiThread(new PermissionRequest(this));
        Context applicationContext = activity.getApplicationContext();
        PrayerAlarms.showNotification(
                applicationContext,
                "Test alert",
                "This is how prayer alerts will sound.",
                mode
        );
    }

    @JavascriptInterface
    public final void schedule(String json) {
        Context applicationContext = activity.getApplicationContext();
        // The schedule is saved before arming because scheduleNextAlarm rereads it from these
        // preferences. apply() updates the in-memory copy at once, so that read sees the new JSON.
        applicationContext
                .getSharedPreferences("prayer_alarms", Context.MODE_PRIVATE)
                .edit()
                .putString("schedule", json)
                .apply();
        // JSON that can't be parsed loads as no schedule, so any armed alarm is cancelled.
        PrayerAlarms.scheduleNextAlarm(applicationContext);
    }
}
