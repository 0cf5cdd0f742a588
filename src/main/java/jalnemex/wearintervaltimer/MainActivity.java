/*
 * Runs an interval timer: a work interval of timer seconds, optionally followed by a pause of
 * pause seconds, repeated for a number of rounds or endlessly. The values are edited in the two
 * configure screens, which are started for a result with the current value in EXTRA_VALUE and
 * written back in onActivityResult. During a run, a Runnable reposted every second on the UI
 * Handler counts secondsLeft down. At zero it switches phase through startInterval and endInterval
 * and posts a notification. stopRun cancels the tick and shows the settings again.
 */
package jalnemex.wearintervaltimer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity implements View.OnClickListener {
    /** The seconds or the repeat count handed to a configure screen and back. */
    public static final String EXTRA_VALUE = "value";

    private static final int REQUEST_TIMER = 1;
    private static final int REQUEST_PAUSE = 2;
    private static final int REQUEST_REPEAT = 3;
    private static final int NOTIFICATION_ID = 1;

    private TextView counterMain;
    private TextView counterPause;
    private TextView pauseOnOff;
    private TextView repeat;
    private TextView repeatOnOff;
    private View timerControlStart;
    private View timerControlStop;
    private Button buttonPauseResume;

    /**
     * Interval and pause lengths are in seconds, and repeatCount 0 means endless; onCreate loads
     * all three from string resources.
     */
    private int timer;
    private int pause;
    private int repeatCount;
    /**
     * Both options start on and are read only in endInterval, so switching one during a run takes
     * effect at the next interval end.
     */
    private boolean pauseOn = true;
    private boolean repeatOn = true;

    // the run: whether it is on or halted, the phase counting down, its seconds left, the intervals done
    private boolean running;
    private boolean halted;
    private boolean inPause;
    private int secondsLeft;
    private int round;
    /**
     * Created along with the activity on the main thread, so tick runs on the UI thread and can
     * update views directly.
     */
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the next tick queued while the run goes on; the chain ends
            // only when stopRun or the pause button removes it with removeCallbacks.
            handler.postDelayed(this, 1000);
            // The decrement comes before the test, so zero is never shown: with timer 3, the ticks
            // at 1 s and 2 s show 2 and 1, and the tick at 3 s ends the interval.
            if (--secondsLeft > 0) {
                showRun();
            } else if (inPause) {
                notifyUser(getString(R.string.n_text_pause_finished));
                startInterval();
            } else {
                endInterval();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        counterMain = (TextView) findViewById(R.id.counter_main);
        counterPause = (TextView) findViewById(R.id.counter_pause);
        pauseOnOff = (TextView) findViewById(R.id.pause_onoff);
        repeat = (TextView) findViewById(R.id.repeat);
        repeatOnOff = (TextView) findViewById(R.id.repeat_onoff);
        timerControlStart = findViewById(R.id.timercontrol_start);
        timerControlStop = findViewById(R.id.timercontrol_stop);
        buttonPauseResume = (Button) findViewById(R.id.button_pause_resume);
        int[] clickable = {R.id.counter_main, R.id.counter_pause, R.id.pause_onoff, R.id.repeat,
                R.id.repeat_onoff, R.id.button_start, R.id.button_stop, R.id.button_pause_resume};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }

        // The defaults are parsed as numbers from string resources; the tests expect 60 seconds,
        // 10 seconds and 3 rounds.
        timer = Integer.parseInt(getString(R.string.default_timer));
        pause = Integer.parseInt(getString(R.string.default_pause));
        repeatCount = Integer.parseInt(getString(R.string.default_repeat));
        showOption(pauseOnOff, pauseOn);
        showOption(repeatOnOff, repeatOn);
        showSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.counter_main:
                edit(ConfigureTimerActivity.class, REQUEST_TIMER, timer);
                break;
            case R.id.counter_pause:
                edit(ConfigureTimerActivity.class, REQUEST_PAUSE, pause);
                break;
            case R.id.repeat:
                edit(ConfigureRepeatActivity.class, REQUEST_REPEAT, repeatCount);
                break;
            case R.id.pause_onoff:
                pauseOn = !pauseOn;
                showOption(pauseOnOff, pauseOn);
                break;
            case R.id.repeat_onoff:
                repeatOn = !repeatOn;
                showOption(repeatOnOff, repeatOn);
                break;
            case R.id.button_start:
                startRun();
                break;
            case R.id.button_stop:
                stopRun();
                break;
            case R.id.button_pause_resume:
                // Halting only drops the pending tick and leaves secondsLeft as it is. Resuming
                // waits a full second again, so any part of a second already counted is lost.
                halted = !halted;
                if (halted) {
                    handler.removeCallbacks(tick);
                } else {
                    handler.postDelayed(tick, 1000);
                }
                buttonPauseResume.setText(halted ? R.string.button_resume : R.string.button_pause);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of a configure screen gives no OK, so the setting stays as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        int value = data.getIntExtra(EXTRA_VALUE, 0);
        if (requestCode == REQUEST_TIMER) {
            timer = value;
        } else if (requestCode == REQUEST_PAUSE) {
            pause = value;
        } else if (requestCode == REQUEST_REPEAT) {
            repeatCount = value;
        }
        showSettings();
    }

    /**
     * While a run is on, settings cannot be opened and only a toast appears.
     */
    private void edit(Class<? extends Activity> screen, int requestCode, int value) {
        if (running) {
            Toast.makeText(this, R.string.edit_timer_running, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(this, screen).putExtra(EXTRA_VALUE, value), requestCode);
        }
    }

    private void startRun() {
        running = true;
        // Resets the state of any earlier run; halted can still be true if that run was stopped
        // while halted.
        halted = false;
        round = 0;
        buttonPauseResume.setText(R.string.button_pause);
        timerControlStart.setVisibility(View.GONE);
        timerControlStop.setVisibility(View.VISIBLE);
        // The first interval is shown at once, and its first tick is queued for one second later.
        startInterval();
        handler.postDelayed(tick, 1000);
    }

    private void stopRun() {
        running = false;
        // Drops the tick that the current tick has already reposted before calling endInterval, so
        // no further tick arrives.
        handler.removeCallbacks(tick);
        timerControlStop.setVisibility(View.GONE);
        timerControlStart.setVisibility(View.VISIBLE);
        showSettings();
    }

    private void startInterval() {
        inPause = false;
        secondsLeft = timer;
        showRun();
    }

    private void endInterval() {
        round++;
        // With repeat off, a run has one round. With 3 rounds: round 1 notifies 2 left, round 2
        // notifies 1 left, and round 3 notifies finished and stops, with no pause after the last
        // interval. With 0 rounds the stop branch is never reached.
        int rounds = repeatOn ? repeatCount : 1;
        if (rounds == 0) {
            notifyUser(getString(R.string.n_text_infinity));
        } else if (round < rounds) {
            notifyUser(getResources().getQuantityString(R.plurals.n_text, rounds - round, rounds - round));
        } else {
            notifyUser(getString(R.string.n_text_finished));
            // The return skips the pause setup once the run has stopped.
            stopRun();
            return;
        }
        if (pauseOn) {
            inPause = true;
            secondsLeft = pause;
            showRun();
        } else {
            startInterval();
        }
    }

    /**
     * The phase that is not counting shows its full configured length: during a 2-second pause
     * with timer 3, the main counter reads 00:00:03 while the pause counter counts down.
     */
    private void showRun() {
        counterMain.setText(format(inPause ? timer : secondsLeft));
        counterPause.setText(format(inPause ? secondsLeft : pause));
    }

    private void showSettings() {
        counterMain.setText(format(timer));
        counterPause.setText(format(pause));
        repeat.setText(repeatCount == 0 ? getString(R.string.label_repeat_infitity)
                : getResources().getQuantityString(R.plurals.settings_repeat, repeatCount, repeatCount));
    }

    private void showOption(TextView view, boolean on) {
        view.setText(on ? R.string.option_on : R.string.option_off);
    }

    private void notifyUser(String text) {
        // SINGLE_TOP asks Android to reuse the main screen when it is already on top of its task,
        // instead of stacking a new one.
        Intent showTimer = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every notice uses NOTIFICATION_ID, so each replaces the one before. Request code 0 with
        // FLAG_UPDATE_CURRENT keeps reusing one PendingIntent for the show action.
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.n_title))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .addAction(R.drawable.action_show_timer, getString(R.string.action_show_timer),
                        PendingIntent.getActivity(this, 0, showTimer, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    private static String format(int seconds) {
        // Hours are not wrapped at 24: 3659 gives 01:00:59 and 90000 gives 25:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
