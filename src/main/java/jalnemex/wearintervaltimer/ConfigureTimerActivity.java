/*
 * Edits a duration as three wrapping fields for hours, minutes and seconds. The seconds from the
 * starting intent are split into the fields, and each arrow tap changes one field and redraws all
 * three. OK joins the fields back into seconds and returns them with RESULT_OK.
 */
package jalnemex.wearintervaltimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Sets a time of hours, minutes and seconds, handed in and returned as seconds. */
public class ConfigureTimerActivity extends Activity implements View.OnClickListener {
    /**
     * The four tables run in parallel: index 0 is hours, 1 is minutes and 2 is seconds, and RANGE
     * gives how many values each field cycles through.
     */
    private static final int[] FIELDS = {R.id.timer_hours, R.id.timer_minutes, R.id.timer_seconds};
    private static final int[] UP = {R.id.timer_hours_up, R.id.timer_minutes_up, R.id.timer_seconds_up};
    private static final int[] DOWN = {R.id.timer_hours_down, R.id.timer_minutes_down, R.id.timer_seconds_down};
    private static final int[] RANGE = {24, 60, 60};

    private final int[] values = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuretimer);
        int seconds = getIntent().getIntExtra(MainActivity.EXTRA_VALUE, 0);
        // For example, 3725 seconds splits into 1 hour, 2 minutes and 5 seconds.
        values[0] = seconds / 3600;
        values[1] = seconds / 60 % 60;
        values[2] = seconds % 60;
        for (int i = 0; i < FIELDS.length; i++) {
            findViewById(UP[i]).setOnClickListener(this);
            findViewById(DOWN[i]).setOnClickListener(this);
        }
        findViewById(R.id.button_ok).setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_ok) {
            // For example, fields 01, 00 and 59 give 3600 + 0 + 59 = 3659 seconds.
            int seconds = values[0] * 3600 + values[1] * 60 + values[2];
            setResult(RESULT_OK, new Intent().putExtra(MainActivity.EXTRA_VALUE, seconds));
            finish();
            return;
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (id == UP[i]) {
                values[i] = (values[i] + 1) % RANGE[i];
            } else if (id == DOWN[i]) {
                // Adding RANGE before the modulo keeps the result non-negative, so seconds down
                // from 0 wraps to 59 and hours down from 0 wraps to 23.
                values[i] = (values[i] + RANGE[i] - 1) % RANGE[i];
            }
        }
        show();
    }

    private void show() {
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) findViewById(FIELDS[i])).setText(String.format("%02d", values[i]));
        }
    }
}
