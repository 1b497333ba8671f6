/*
 * Drives each app feature through a MainActivity that Robolectric creates, starts and resumes
 * before every test. launch takes the WebView, its client and the bridge out of the live view
 * tree, so each test works on the objects onCreate wired up. Tests call the client and bridge
 * directly, as the WebView or the page would. They check the outcome through shadows: started
 * intents, posted notifications, scheduled alarms, and the root's padding and background. Helpers
 * at the end build fake requests and schedule JSON.
 */
package com.sherazahmad.vaktija;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.prayer.AssetWebViewClient;
import app.prayer.WebBridge;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** What the app does, each through MainActivity as Robolectric launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must equal the URL MainActivity loads. The interception and override tests build their
     * same-host URLs from it.
     */
    private static final String SITE = "https://prayer-site.example/";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebBridge bridge;

    @Before
    public void launch() {
        // setup() takes the activity from creation through resume to visible, so the root and
        // WebView already exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 works because onCreate adds the WebView as the root's only child.
        webView = (WebView) activity.root.getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
        bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void startShowsTheSiteInAWebViewPaddedByTheInsets() {
        assertTrue(client instanceof AssetWebViewClient);
        assertNotNull(bridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
        assertEquals(SITE, shadowOf(webView).getLastLoadedUrl());

        // The four insets differ, so a swapped side would show. The padding is read back in the
        // order left, top, right, bottom.
        activity.root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertArrayEquals(new int[]{1, 2, 3, 4}, new int[]{activity.root.getPaddingLeft(),
                activity.root.getPaddingTop(), activity.root.getPaddingRight(), activity.root.getPaddingBottom()});
    }

    @Test
    public void servesTheSavedCopyElseTheBundledOneAndLeavesTheRest() throws Exception {
        // With nothing saved, a GET for the site root is answered from the bundled asset
        // www/index.html as text/html.
        WebResourceResponse bundled = client.shouldInterceptRequest(webView, request("GET", SITE));
        assertEquals("text/html", bundled.getMimeType());
        try (InputStream asset = activity.getAssets().open("www/index.html")) {
            assertArrayEquals(asset.readAllBytes(), bundled.getData().readAllBytes());
        }

        // A copy written under filesDir/site is served for the matching path. A request for
        // tailwind.css comes back as text/css carrying the saved bytes.
        File saved = new File(activity.getFilesDir(), "site/tailwind.css");
        saved.getParentFile().mkdirs();
        Files.writeString(saved.toPath(), "saved");
        WebResourceResponse css = client.shouldInterceptRequest(webView, request("GET", SITE + "tailwind.css"));
        assertEquals("text/css", css.getMimeType());
        assertEquals("saved", new String(css.getData().readAllBytes()));

        // Null hands a request back to the WebView. That happens for other hosts, for non-GET
        // methods and for a same-host path the client does not serve.
        assertNull(client.shouldInterceptRequest(webView, request("GET", "https://other.example/")));
        assertNull(client.shouldInterceptRequest(webView, request("POST", SITE)));
        assertNull(client.shouldInterceptRequest(webView, request("GET", SITE + "app.js")));
    }

    @Test
    public void otherHostsAndDownloadsOpenInAnotherApp() {
        // True means the WebView does not load the URL itself; an ACTION_VIEW intent opens it
        // instead. Paths under the site's downloads folder go out the same way.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("GET", "https://other.example/x")));
        assertViewStarted("https://other.example/x");
        assertTrue(client.shouldOverrideUrlLoading(webView, request("GET", SITE + "downloads/a.pdf")));
        assertViewStarted(SITE + "downloads/a.pdf");

        // A same-host page returns false, so the WebView navigates and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("GET", SITE + "about")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no app to open it, the tap does nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("GET", "https://other.example/y")));
    }

    @Test
    public void downloadIsHandedOnByItsUrl() {
        // Only the URL is checked: it must reach an ACTION_VIEW intent.
        shadowOf(webView).getDownloadListener()
                .onDownloadStart(SITE + "downloads/a.pdf", "agent", "attachment", "application/pdf", 10);
        assertViewStarted(SITE + "downloads/a.pdf");
    }

    @Test
    public void pageColourReachesTheRootAndAMalformedOneChangesNothing() {
        // "#12345" has five hex digits, which Color.parseColor rejects. The earlier colour must
        // stay on the root.
        bridge.setBarColor("#123456");
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) activity.root.getBackground()).getColor());
        bridge.setBarColor("#12345");
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) activity.root.getBackground()).getColor());
    }

    @Test
    public void testAlertAsksForPermissionAndPostsOnTheModesChannel() {
        // onlyNotification idles the main looper first, so a post queued there is still counted.
        // The same call must also request POST_NOTIFICATIONS from the activity.
        bridge.test("beep");
        Notification posted = onlyNotification();
        assertEquals("beep", posted.getChannelId());
        assertEquals("Test alert", posted.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void scheduleArmsTheFirstLaterPrayerAndCancelsWhenNoneIsLeft() {
        long now = System.currentTimeMillis();
        // P0 is a minute past, P1 a minute ahead and P2 two minutes ahead. The alarm must go to
        // P1, the first later prayer.
        bridge.schedule(schedule("vibrate", now - 60_000, now + 60_000, now + 120_000));
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(now + 60_000, alarm.getTriggerAtMs());
        // Before exact alarms are allowed, the alarm must be inexact. After
        // setCanScheduleExactAlarms(true) it must be WINDOW_EXACT.
        assertTrue(alarm.getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        bridge.schedule(schedule("vibrate", now + 90_000));
        // If the earlier alarm were still armed, peekNext would return its 60-second trigger.
        // Seeing 90 seconds proves the new schedule replaced it.
        alarm = alarms().peekNextScheduledAlarm();
        assertEquals(now + 90_000, alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

        bridge.schedule(schedule("vibrate", now - 60_000));
        // A schedule whose prayers are all past leaves nothing to arm, so the armed alarm is
        // cancelled.
        assertNull(alarms().peekNextScheduledAlarm());
        bridge.schedule(schedule("vibrate", now + 90_000));
        bridge.schedule("{not json");
        // Unparsable JSON cancels as well: the alarm armed just before is gone.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void firedAlarmPostsTheDuePrayerAndArmsTheNext() throws InterruptedException {
        long now = System.currentTimeMillis();
        // P1 is due in 200 ms, and the 300 ms sleep puts it in the past before the fire.
        // AlarmReceiver therefore posts P1 rather than P0 and arms P2 next.
        bridge.schedule(schedule("adhan", now - 60_000, now + 200, now + 120_000));
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Thread.sleep(300);
        alarms().fireAlarm(alarm);

        Notification posted = onlyNotification();
        assertEquals("adhan", posted.getChannelId());
        assertEquals("P1", posted.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(now + 120_000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    private ShadowAlarmManager alarms() {
        // Each call wraps the same system AlarmManager, so alarms armed by the bridge are visible
        // here.
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private Notification onlyNotification() {
        // Idling runs work queued on the main looper before the notifications are read. get(0)
        // assumes this test posted first.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private void assertViewStarted(String url) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    /** A schedule of prayers P0, P1, ... due at the given times. */
    static String schedule(String mode, long... at) {
        // Entry i gets the name Pi, the time "05:0i" and at[i]. For example, schedule("beep", 5)
        // gives {"mode":"beep","prayers":[{"name":"P0","time":"05:00","at":5}]}.
        StringBuilder prayers = new StringBuilder();
        for (int i = 0; i < at.length; i++) {
            // Every entry but the first is preceded by a comma, so the array stays valid JSON.
            prayers.append(i == 0 ? "" : ",")
                    .append("{\"name\":\"P").append(i).append("\",\"time\":\"05:0").append(i)
                    .append("\",\"at\":").append(at[i]).append('}');
        }
        return "{\"mode\":\"" + mode + "\",\"prayers\":[" + prayers + "]}";
    }

    private static WebResourceRequest request(String method, String url) {
        // Only the method and URL vary. Each request claims a main frame, no redirect, a gesture
        // and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
