package app.prayer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.sherazahmad.vaktija.AlarmReceiver;
import com.sherazahmad.vaktija.MainActivity;
import com.sherazahmad.vaktija.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules and delivers the prayer-time alerts from the schedule the web page pushes.
 *
 * <ul>
 *   <li>read the persisted schedule,</li>
 *   <li>arm an exact, doze-proof alarm for the next prayer, and</li>
 *   <li>post a notification on the matching sound channel.</li>
 * </ul>
 */
public abstract class PrayerAlarms {
    /**
     * Timings in milliseconds: start at once, vibrate 400, pause 200, vibrate 400.
     */
    public static final long[] vibrationPattern = new long[]{0, 400, 200, 400};

    /**
     * Importance and sound are fixed once a channel exists. Creating it again with the same id
     * only updates name and description, so changing them needs a new id.
     */
    public static final NotificationChannel createChannel(String id, String name) {
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Prayer time alerts");
        channel.enableVibration(true);
        channel.setVibrationPattern(vibrationPattern);
        return channel;
    }

    /**
     * Creates the three alert channels: adhan sound, short sound and vibrate only.
     * Called before every alert so the channels always exist.
     */
    public static void createNotificationChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        NotificationChannel[] channels = new NotificationChannel[]{
                createChannel("adhan", "Prayer times: adhan"),
                createChannel("beep", "Prayer times: short sound"),
                createChannel("vibrate", "Prayer times: vibrate only")
        };
        channels[0].setSound(
                Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.adhan),
                attributes
        );
        // The vibrate channel is silenced explicitly; the beep channel keeps the default
        // notification sound.
        channels[2].setSound(null, null);
        manager.createNotificationChannels(Arrays.asList(channels));
    }

    /**
     * Posts one prayer alert on the channel that matches the mode; unknown modes
     * use the vibrate-only channel.
     */
    public static void showNotification(Context context, String title, String text, String mode) {
        createNotificationChannels(context);

        String channelId = "adhan";
        // mode must not be null, or equals throws.
        if (!mode.equals("adhan")) {
            channelId = "beep";
            if (!mode.equals("beep")) {
                channelId = "vibrate";
            }
        }

        Intent open = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 12 a PendingIntent must state its mutability.
        PendingIntent openPending =
                PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getColor(R.color.brand))
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(Notification.CATEGORY_REMINDER)
                .setContentIntent(openPending)
                .setAutoCancel(true)
                .build();

        // The fixed id 1 makes each alert replace the previous one instead of stacking.
        context.getSystemService(NotificationManager.class).notify(1, notification);
    }

    /** The stored schedule, or null if none is stored or it can't be parsed. */
    public static JSONObject loadSchedule(Context context) {
        String raw = context
                .getSharedPreferences("prayer_alarms", Context.MODE_PRIVATE)
                .getString("schedule", null);
        if (raw == null) {
            return null;
        }
        try {
            // Malformed JSON also yields null, which scheduleNextAlarm treats as no schedule and
            // cancels the alarm.
            return new JSONObject(raw);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Arms an exact alarm for the next prayer still to come in the persisted schedule,
     * or cancels the alarm if none is left.
     */
    public static void scheduleNextAlarm(Context context) {
        try {
            AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

            // Same request code and intent on every call, so this is always the same
            // PendingIntent. Setting replaces the previously armed alarm, and cancel clears it.
            PendingIntent pending = PendingIntent.getBroadcast(
                    context,
                    0,
                    new Intent(context, AlarmReceiver.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // "at" is compared with epoch milliseconds. The first later prayer in array order
            // wins, so prayers must be sorted by time; one due exactly now is skipped.
            long now = System.currentTimeMillis();
            JSONObject schedule = loadSchedule(context);
            JSONObject next = null;
            if (schedule != null) {
                List<JSONObject> prayers = getPrayers(schedule);
                for (JSONObject prayer : prayers) {
                    if (prayer.getLong("at") > now) {
                        next = prayer;
                        break;
                    }
                }
            }

            if (next == null) {
                // No upcoming prayer in the schedule: clear any armed alarm.
                alarmManager.cancel(pending);
                return;
            }

            long at = next.getLong("at");
            // canScheduleExactAlarms exists only from API 31; earlier versions allow exact alarms
            // without it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
            } else {
                // Without the exact-alarm permission, fall back to an inexact alarm.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
            }
        } catch (JSONException e) {
            // A missing or non-numeric "at", or a non-object prayer entry, ends up here and is
            // rethrown unchanged.
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked exception escape undeclared. This never returns normally;
        // the return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * A missing or non-array "prayers" gives an empty list. Entries keep array order, and a
     * non-object entry throws JSONException.
     */
    public static List getPrayers(JSONObject schedule) throws JSONException {
        JSONArray prayers = schedule.optJSONArray("prayers");
        List list = null;
        if (prayers != null) {
            int length = prayers.length();
            IntProgression range;
            if (length <= Integer.MIN_VALUE) {
                range = IntRange.Companion.getEMPTY();
            } else {
                range = new IntRange(0, length - 1);
            }

            // Only an initial capacity hint; the list grows as entries are added.
            int size = range instanceof Collection ? ((Collection) range).size() : 10;
            ArrayList array = new ArrayList(size);

            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                array.add(prayers.getJSONObject(iterator.nextInt()));
            }

            list = array;
        }

        // The empty result is a shared read-only list, so callers must not modify it.
        return list != null ? list : EmptyList.INSTANCE;
    }
}
