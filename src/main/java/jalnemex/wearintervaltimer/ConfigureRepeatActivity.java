/*
 * Lets the user step a round count up and down and hands it back to the caller. The count comes in
 * through the starting intent's extra, and each tap changes it and redraws both views through
 * show. OK returns it with RESULT_OK and finishes; leaving any other way sets no result.
 */
package jalnemex.wearintervaltimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Sets the repeat count, never below 0; 0 means endless. */
public class ConfigureRepeatActivity extends Activity implements View.OnClickListener {
    private TextView repeatCount;
    private TextView labelRepeatCount;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurerepeat);
        repeatCount = (TextView) findViewById(R.id.repeatCount);
        labelRepeatCount = (TextView) findViewById(R.id.label_repeatCount);
        findViewById(R.id.repeatCount_up).setOnClickListener(this);
        findViewById(R.id.repeatCount_down).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        // With no value from the caller the count starts at 0, the endless setting.
        count = getIntent().getIntExtra(MainActivity.EXTRA_VALUE, 0);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeatCount_up:
                count++;
                break;
            case R.id.repeatCount_down:
                // From 0 a down tap leaves the count as it is, so four taps from 3 give 2, 1, 0
                // and 0.
                if (count > 0) {
                    count--;
                }
                break;
            case R.id.button_ok:
                setResult(RESULT_OK, new Intent().putExtra(MainActivity.EXTRA_VALUE, count));
                finish();
                // Returns before show, so a finishing screen is not redrawn.
                return;
        }
        show();
    }

    private void show() {
        repeatCount.setText(String.valueOf(count));
        // The plural label gets no format arguments, so it supplies only the word form for the
        // count; the number itself is shown in repeatCount.
        labelRepeatCount.setText(count == 0 ? getString(R.string.label_repeat_infitity)
                : getResources().getQuantityString(R.plurals.label_repeat, count));
    }
}
