/*
 * Exercises AlarmReceiver's static calls against Robolectric's shadow alarm and notification
 * managers. Each test builds a fresh game activity, registers notifications, then fires the
 * scheduled alarms or sends the notifications' content and delete intents itself, idling the main
 * looper after each so the broadcast receivers have run before anything is checked. Saved state is
 * read back from the "Notification" shared preferences, and trigger times are checked against the
 * wall clock read around each Register call.
 */
package com.pridenor.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Notifications through the calls Unity makes and the broadcasts Android delivers.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * One day in milliseconds, 86,400,000, the interval a repeating registration is expected to
     * use.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Activity game;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void registerSetsOneShotAndDailyAlarmsAndSavesThem() {
        long now = System.currentTimeMillis();
        AlarmReceiver.Register(1, "once", "Title", "Content", 60, false);
        AlarmReceiver.Register(2, "daily", "Daily", "Every day", 3600, true);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The earliest alarm is the 60-second one-shot, so the daily one is whichever entry is not
        // it.
        ScheduledAlarm once = alarms.peekNextScheduledAlarm();
        ScheduledAlarm daily = scheduled.get(scheduled.get(0) == once ? 1 : 0);
        assertEquals(0, once.getIntervalMs());
        // 60 seconds ahead is now + 60,000 ms, with 2 seconds of slack for the time Register
        // takes.
        assertEquals(now + 60000, once.getTriggerAtMs(), 2000);
        assertEquals(DAY, daily.getIntervalMs());
        assertEquals(now + 3600000, daily.getTriggerAtMs(), 2000);

        // Ids are saved comma-joined in registration order, and each id's fields under keys
        // prefixed with it, such as "2title".
        assertEquals("1,2", saved().getString("pushids", ""));
        assertEquals("Daily", saved().getString("2title", ""));
    }

    @Test
    public void firedAlarmShowsTitleAndContent() {
        show(3);
        Notification shown = notifications.getNotification(3);
        assertEquals("Title 3", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content 3", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void clickRecordsItsOwnIdAndBringsTheGameBackUntilTheFlagIsRemoved() throws Exception {
        show(4);
        show(5);
        // Both are shown but neither is clicked, so no push id is recorded yet.
        assertEquals("-1", AlarmReceiver.GetPushId());

        // Clicking 5 must record 5: each notification's click carries its own id.
        send(notifications.getNotification(5).contentIntent);
        assertEquals("5", AlarmReceiver.GetPushId());
        assertNull(notifications.getNotification(5));
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());

        // Dismissing 4 neither changes the recorded id nor starts the game again.
        send(notifications.getNotification(4).deleteIntent);
        assertNull(notifications.getNotification(4));
        assertEquals("5", AlarmReceiver.GetPushId());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());

        AlarmReceiver.RemovePushBackFlag();
        assertEquals("-1", AlarmReceiver.GetPushId());
    }

    @Test
    public void unregisterCancelsAlarmAndNotification() {
        AlarmReceiver.Register(6, "daily", "Title", "Content", 10, true);
        // A repeating alarm fires like a one-shot, so its notification is up before Unregister.
        fire(alarms.peekNextScheduledAlarm());
        assertNotNull(notifications.getNotification(6));

        AlarmReceiver.Unregister(6);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(notifications.getNotification(6));
        // An empty string rather than a missing key: the id list is rewritten without 6.
        assertEquals("", saved().getString("pushids", null));
    }

    @Test
    public void clearAllUnregistersEverySavedNotification() {
        AlarmReceiver.Register(7, "once", "Title", "Content", 60, false);
        AlarmReceiver.Register(8, "daily", "Title", "Content", 60, true);
        AlarmReceiver.ClearAll();
        // The one-shot and the repeating alarm are both cancelled through the saved id list.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void unregisterRemovesOnlyTheWholeId() {
        // Ids 4, 14 and 41 share the digit 4, so removing 4 by plain text replacement would damage
        // the other two.
        AlarmReceiver.Register(4, "a", "Title", "Content", 60, false);
        AlarmReceiver.Register(14, "b", "Title", "Content", 60, false);
        AlarmReceiver.Register(41, "c", "Title", "Content", 60, false);
        AlarmReceiver.Unregister(4);

        List<String> ids = new ArrayList<>(Arrays.asList(saved().getString("pushids", "").split(",")));
        // split yields empty pieces for stray commas, which are dropped before comparing.
        ids.remove("");
        assertArrayEquals(new String[] {"14", "41"}, ids.toArray());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void oneShotIsShownOnceUntilRegisteredAgainAndBootShowsNothing() throws Exception {
        AlarmReceiver.Register(9, "once", "Title", "Content", 10, false);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        fire(alarm);
        assertEquals(1, notifications.size());
        ((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the shown notification cleared, sending the same alarm again must show nothing, as
        // a one-shot fires once.
        send(alarm.operation);
        assertEquals(0, notifications.size());

        // A boot broadcast is logged under the Unity tag with its action but must not bring the
        // one-shot back.
        game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(
                item -> item.msg.endsWith(Intent.ACTION_BOOT_COMPLETED)));
        assertEquals(0, notifications.size());

        // Registering the same id again shows it again.
        show(9);
        assertEquals(1, notifications.size());
    }

    @Test
    public void pastRepeatingTimeRollsForwardByWholeDays() {
        long before = System.currentTimeMillis();
        // -216,000 seconds is 60 hours, 2.5 days back; rolled forward by whole days the trigger
        // lands 3 days later, at now + 0.5 day.
        AlarmReceiver.Register(10, "daily", "Title", "Content", -(60 * 60 * 60), true);
        long after = System.currentTimeMillis();

        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // Undoing that roll, trigger - 3 days + 2.5 days gives back the time Register read, which
        // must fall between the two clock readings.
        long asked = trigger - 3 * DAY + DAY * 5 / 2;
        assertTrue(before <= asked && asked <= after);
    }

    /** The notifications AlarmReceiver saves. */
    private SharedPreferences saved() {
        // The same file and mode AlarmReceiver writes, as the assertions on pushids show.
        return game.getSharedPreferences("Notification", Context.MODE_PRIVATE);
    }

    /** Registers a one-shot notification and lets Android fire its alarm. */
    private void show(int id) {
        AlarmReceiver.Register(id, "once", "Title " + id, "Content " + id, 10, false);
        fire(alarms.peekNextScheduledAlarm());
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // The broadcast the alarm sends is delivered on the main looper, so it is idled before the
        // test looks at notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(PendingIntent intent) throws PendingIntent.CanceledException {
        intent.send();
        // Likewise, a content or delete intent's broadcast or activity start happens only once the
        // main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
