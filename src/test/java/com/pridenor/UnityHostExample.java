package com.pridenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.pridenor.ads.ADManager;
import com.pridenor.notification.AlarmReceiver;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Not a test: the start. It plays the game's part, as its C# scripts would, with Robolectric as
 * the Android host: mvn -q test -Dtest=UnityHostExample [-Dads.config=FILE]. What Unity would
 * receive is printed by the UnityPlayer stand-in; this prints only what the game reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // setup() runs onCreate, so the UnityPlayerActivity stub makes this activity
        // UnityPlayer.currentActivity before Init.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        ADManager.Init(game, config());
        // An empty id picks the first id of that kind in the config, as ADManagerTest shows.
        ADManager.LoadInterstitial("heyzap", "");
        ADManager.LoadVideo("heyzap", "");
        Thread.sleep(6000); // the plug-in polls the SDK for loaded ads every 5 seconds
        ADManager.ShowInterstitial("heyzap", "");
        ADManager.ShowRewardVideo("heyzap", "");
        // Banners need no wait: ADManagerTest sees their load reported before LoadBanner returns.
        ADManager.LoadBanner("heyzap");
        ADManager.ShowBanner("heyzap");
        ADManager.HideBanner("heyzap");
        ADManager.LoadNative("heyzap");
        ADManager.ShowNative("heyzap");
        ADManager.HideNative("heyzap");
        ADManager.onPause();
        ADManager.onResume();

        // With auto-schedule on, the shadow delivers an alarm once the main looper's clock passes
        // its trigger.
        ShadowAlarmManager.setAutoSchedule(true);
        // The delay is in seconds, so the alarm is due 60000 ms ahead; false makes it fire once,
        // not daily.
        AlarmReceiver.Register(1, "energy", "Energy is full", "Come back and play!", 60, false);
        // Robolectric runs alarms on its own clock: let it pass the trigger time, so Android fires it.
        long trigger = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getTriggerAtMs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(trigger - SystemClock.elapsedRealtime()));

        // The player clicks the notification.
        shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).contentIntent.send();
        // Sending only queues the broadcast; idling delivers it, and AlarmReceiver records the
        // clicked id.
        shadowOf(Looper.getMainLooper()).idle();
        // Prints 1 here, or -1 if no click was recorded.
        System.out.println("AlarmReceiver.GetPushId(): " + AlarmReceiver.GetPushId());

        ADManager.onDestory();
    }

    /**
     * Reads the file named by -Dads.config when given, else the ads-config.json resource beside
     * this class, both as UTF-8.
     */
    private static String config() throws Exception {
        String file = System.getProperty("ads.config");
        if (file != null)
            return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        try (InputStream sample = UnityHostExample.class.getResourceAsStream("ads-config.json")) {
            return new String(sample.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
