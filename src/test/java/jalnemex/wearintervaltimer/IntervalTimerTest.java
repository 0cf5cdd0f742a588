/*
 * Robolectric tests that drive the app only through clicks and check the texts that views show.
 * Each configure screen is built from the intent the main screen asked to start, and returnTo
 * feeds its result back to the main screen, because Robolectric only records started activities.
 * Time moves forward by idling the main looper, which fires the posted one-second ticks.
 * Notifications are read from the shadow NotificationManager.
 */
package jalnemex.wearintervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntervalTimerTest {
    private Activity main;

    @Before
    public void launch() throws Exception {
        // Each test gets a newly launched activity, so every setting starts from its default.
        main = Launch.launch();
    }

    @Test
    public void launchShowsDefaultSettings() {
        assertEquals("00:01:00", text(main, R.id.counter_main));
        assertEquals("00:00:10", text(main, R.id.counter_pause));
        assertEquals("3 rounds", text(main, R.id.repeat));
        assertEquals("ON", text(main, R.id.pause_onoff));
        assertEquals("ON", text(main, R.id.repeat_onoff));
        assertEquals("Start", text(main, R.id.button_start));
        // isShown is also false when an enclosing view is hidden, so this checks that the start
        // button really is visible.
        assertTrue(main.findViewById(R.id.button_start).isShown());
        assertRunning(false);
    }

    @Test
    public void togglesSwitchOnOffOn() {
        for (int toggle : new int[] {R.id.pause_onoff, R.id.repeat_onoff}) {
            click(main, toggle);
            assertEquals("OFF", text(main, toggle));
            click(main, toggle);
            assertEquals("ON", text(main, toggle));
        }
    }

    @Test
    public void setInterval() {
        Activity screen = open(R.id.counter_main, ConfigureTimerActivity.class);
        assertEquals("00 01 00", text(screen, R.id.timer_hours) + " " + text(screen, R.id.timer_minutes)
                + " " + text(screen, R.id.timer_seconds));
        // Back sets no result, so returnTo hands back RESULT_CANCELED and the main screen keeps
        // 00:01:00.
        screen.onBackPressed();
        returnTo(screen);
        assertEquals("00:01:00", text(main, R.id.counter_main));

        // From 00:01:00, hours go up from 0 to 1, minutes go down from 1 to 0, and seconds go down
        // from 0 and wrap to 59, giving 01:00:59; the pause keeps its default.
        configure(R.id.counter_main, R.id.timer_hours_up, R.id.timer_minutes_down, R.id.timer_seconds_down);
        assertEquals("01:00:59", text(main, R.id.counter_main));
        assertEquals("00:00:10", text(main, R.id.counter_pause));
    }

    @Test
    public void setPause() {
        // From the 10-second default, hours go down from 0 and wrap to 23, and seconds go up from
        // 10 to 11.
        configure(R.id.counter_pause, R.id.timer_hours_down, R.id.timer_seconds_up);
        assertEquals("23:00:11", text(main, R.id.counter_pause));
        assertEquals("00:01:00", text(main, R.id.counter_main));
    }

    @Test
    public void setRepeatCount() {
        Activity screen = open(R.id.repeat, ConfigureRepeatActivity.class);
        assertEquals("3 rounds", text(screen, R.id.repeatCount) + " " + text(screen, R.id.label_repeatCount));
        // Four taps from 3 give 2, 1, 0 and then stay at 0, which checks the floor.
        for (int i = 0; i < 4; i++) {
            click(screen, R.id.repeatCount_down);
        }
        assertEquals("0 endless", text(screen, R.id.repeatCount) + " " + text(screen, R.id.label_repeatCount));
        click(screen, R.id.button_ok);
        returnTo(screen);
        assertEquals("endless", text(main, R.id.repeat));

        configure(R.id.repeat, R.id.repeatCount_up);
        assertEquals("1 round", text(main, R.id.repeat));
    }

    @Test
    public void runGoesThroughIntervalsAndPauses() {
        // Shrinks the run: the interval from 00:01:00 to 3 seconds, the pause from 10 to 2
        // seconds, and the rounds from 3 to 2.
        configure(R.id.counter_main, R.id.timer_minutes_down,
                R.id.timer_seconds_up, R.id.timer_seconds_up, R.id.timer_seconds_up);
        int[] eightDown = new int[8];
        Arrays.fill(eightDown, R.id.timer_seconds_down);
        configure(R.id.counter_pause, eightDown);
        configure(R.id.repeat, R.id.repeatCount_down);
        click(main, R.id.button_start);
        assertRunning(true);
        assertCounters("00:00:03", "00:00:02");
        // With one tick per second: at 2 s the interval has 1 left; at 3 s it ends and a 2-second
        // pause starts, with the interval shown in full. At 4 s the pause has 1 left, at 5 s it
        // ends and the interval restarts at 3, and at 6 s the interval shows 2. At 8 s the second
        // round ends and the settings show again.
        advance(2);
        assertCounters("00:00:01", "00:00:02");
        advance(2);
        assertCounters("00:00:03", "00:00:01");
        advance(2);
        assertCounters("00:00:02", "00:00:02");
        advance(2);
        assertRunning(false);
        assertCounters("00:00:03", "00:00:02");

        // the toggles count from when they are switched: one round only, then no pause
        click(main, R.id.button_start);
        click(main, R.id.repeat_onoff);
        // With repeat off, the interval end at 3 s is the last one.
        advance(3);
        assertRunning(false);
        click(main, R.id.repeat_onoff);
        click(main, R.id.button_start);
        click(main, R.id.pause_onoff);
        // With the pause off, the interval restarts at once at 3 s, so at 4 s it shows 2 while the
        // pause counter shows its setting; the second end, at 6 s, stops the run.
        advance(4);
        assertCounters("00:00:02", "00:00:02");
        advance(2);
        assertRunning(false);
    }

    @Test
    public void pauseResumeAndStop() {
        click(main, R.id.button_start);
        // Two ticks leave 58 seconds. While halted no tick is queued, so 30 seconds change
        // nothing, and after resume the next tick comes one second later.
        advance(2);
        click(main, R.id.button_pause_resume);
        assertEquals("Resume", text(main, R.id.button_pause_resume));
        advance(30);
        assertEquals("00:00:58", text(main, R.id.counter_main));
        click(main, R.id.button_pause_resume);
        assertEquals("Pause", text(main, R.id.button_pause_resume));
        advance(1);
        assertEquals("00:00:57", text(main, R.id.counter_main));

        click(main, R.id.button_stop);
        assertRunning(false);
        assertEquals("00:01:00", text(main, R.id.counter_main));
        // After stop no tick remains, and no interval has ended, so there is no notification.
        advance(120);
        assertEquals("00:01:00", text(main, R.id.counter_main));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notifiesAtEachIntervalAndPauseEnd() throws Exception {
        // Two rounds of the default 60 seconds with a 10-second pause, so at 60 s the first
        // interval ends with one round left.
        configure(R.id.repeat, R.id.repeatCount_down);
        click(main, R.id.button_start);
        advance(60);
        Notification notification = notifications().get(0);
        assertEquals("Interval Timer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Interval finished, 1 round left", lastNotificationText());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        Notification.Action action = notification.actions[0];
        assertEquals("Show timer", action.title);
        assertEquals(R.drawable.action_show_timer, action.getIcon().getResId());
        Intent show = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(new ComponentName(main, MainActivity.class), show.getComponent());
        // Also reads the launch mode that the manifest declares for MainActivity.
        ActivityInfo target = main.getPackageManager().getActivityInfo(show.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.launchMode);

        advance(10);
        assertEquals("Pause finished", lastNotificationText());
        // At 60 + 10 + 60 seconds, the second interval ends the run.
        advance(60);
        assertEquals("All rounds finished", lastNotificationText());

        // Two taps take the count from 2 to 0, so the next run never ends and notifies at each
        // interval end.
        configure(R.id.repeat, R.id.repeatCount_down, R.id.repeatCount_down);
        click(main, R.id.button_start);
        advance(60);
        assertEquals("Interval finished, repeating endlessly", lastNotificationText());
    }

    @Test
    public void editingWhileRunningShowsToast() {
        click(main, R.id.button_start);
        for (int counter : new int[] {R.id.counter_main, R.id.counter_pause, R.id.repeat}) {
            click(main, counter);
            // getNextStartedActivity returns null when nothing was started, so no configure screen
            // opened.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("Stop the timer to change it", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** Taps a control of the main screen that opens a configure screen and returns that screen. */
    private Activity open(int control, Class<? extends Activity> expected) {
        click(main, control);
        // Peeking leaves the request queued, so returnTo can take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built with the same intent, so the screen reads the value that the main screen put in
        // EXTRA_VALUE.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands what a finished configure screen returns back to the main screen. */
    private void returnTo(Activity screen) {
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The request's intent ties the result to the request code the main screen used, which
        // picks the setting that onActivityResult updates.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Opens the configure screen of a control, taps the buttons given, then OK. */
    private void configure(int control, int... buttons) {
        // Only the repeat control opens the repeat screen; both time counters open the timer
        // screen.
        Class<? extends Activity> screen = control == R.id.repeat
                ? ConfigureRepeatActivity.class : ConfigureTimerActivity.class;
        Activity configure = open(control, screen);
        for (int button : buttons) {
            click(configure, button);
        }
        click(configure, R.id.button_ok);
        returnTo(configure);
    }

    private void assertRunning(boolean running) {
        // Running means the start controls are gone and the stop controls are visible; stopped is
        // the reverse.
        assertEquals(running ? View.GONE : View.VISIBLE, main.findViewById(R.id.timercontrol_start).getVisibility());
        assertEquals(running ? View.VISIBLE : View.GONE, main.findViewById(R.id.timercontrol_stop).getVisibility());
    }

    private void assertCounters(String counterMain, String counterPause) {
        assertEquals(counterMain, text(main, R.id.counter_main));
        assertEquals(counterPause, text(main, R.id.counter_pause));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private String lastNotificationText() {
        // Every notification shares one id, so each replaces the last one, and the first entry is
        // the latest.
        return notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void advance(int seconds) {
        // idleFor moves the main looper's clock forward and runs each task that falls due, so each
        // second fires one tick, including the ticks that ticks repost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
