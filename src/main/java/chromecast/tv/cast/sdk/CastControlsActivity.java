/*
 * Each button looks up the current MediaControl from CastManager at the moment of the click.
 * refresh redraws the title and the toggle from CastManager's state after each action, on start
 * and on every resume. With no connected TV the control is null, so the toggle is disabled and
 * does nothing.
 */
package chromecast.tv.cast.sdk;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import chromecast.tv.cast.caster.R;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;

/**
 * Remote control for what the connected TV plays: play/pause toggle and stop.
 */
public class CastControlsActivity extends AppCompatActivity {
    private TextView titleView;
    private Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_controls);
        titleView = findViewById(R.id.cast_title);
        playPauseButton = findViewById(R.id.cast_play_pause);
        Button stopButton = findViewById(R.id.cast_stop);

        playPauseButton.setOnClickListener(v -> {
            MediaControl control = CastManager.getInstance().getMediaControl();
            if (control != null) {
                // The toggle decides from the control's isPlaying, not from a stored flag.
                if (control.isPlaying()) {
                    control.pause();
                } else {
                    control.play();
                }
            }
            refresh();
        });
        stopButton.setOnClickListener(v -> {
            MediaControl control = CastManager.getInstance().getMediaControl();
            if (control != null) {
                control.stop();
            }
            // Stop also closes the screen, even when no TV was connected.
            finish();
        });
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches changes made while this screen was hidden, such as a disconnect.
        refresh();
    }

    // Shows the title and TV name and labels the toggle after the TV's current state.
    private void refresh() {
        CastManager manager = CastManager.getInstance();
        ConnectableDevice device = manager.getConnectedDevice();
        MediaControl control = manager.getMediaControl();
        String title = manager.getPlayingTitle();
        if (device == null) {
            titleView.setText("Not connected to a TV");
        } else {
            // For example, a title of Movie on a TV named Living Room shows Movie on one line and
            // on Living Room on the next.
            titleView.setText((title == null ? "Nothing playing" : title) + "\non " + device.getFriendlyName());
        }
        playPauseButton.setEnabled(control != null);
        playPauseButton.setText(control != null && control.isPlaying() ? "Pause" : "Play");
    }
}
