/*
 * Handles a fired prayer alarm. It reads the stored schedule, takes the latest prayer whose "at"
 * time has already passed, and posts that prayer's notification in the schedule's mode. It then
 * always asks PrayerAlarms to arm the next alarm. Arming sits outside both the null check and the
 * try, so a missing or malformed schedule still reaches scheduleNextAlarm and the chain of alarms
 * goes on.
 */
package com.sherazahmad.vaktija;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prayer.PrayerAlarms;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The alarm's target: posts the alert of the prayer that is due, then arms the next one. */
public final class AlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        JSONObject schedule = PrayerAlarms.loadSchedule(context);
        if (schedule != null) {
            try {
                // Prayers are sorted by "at": the last one not later than now is the one the
                // alarm was armed for.
                long now = System.currentTimeMillis();
                JSONObject due = null;
                List<JSONObject> prayers = PrayerAlarms.getPrayers(schedule);
                for (JSONObject prayer : prayers) {
                    // The loop stops at the first future prayer. If even the first entry lies
                    // ahead, or the list is empty, due stays null and nothing is posted.
                    if (prayer.getLong("at") > now) {
                        break;
                    }
                    due = prayer;
                }
                if (due != null) {
                    PrayerAlarms.showNotification(
                            context,
                            due.getString("name"),
                            due.getString("time"),
                            schedule.getString("mode")
                    );
                }
            } catch (JSONException e) {
                // A malformed schedule posts nothing.
            }
        }
        PrayerAlarms.scheduleNextAlarm(context);
    }
}
