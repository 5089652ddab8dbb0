// Stand-in for the recorder library's screen (the library is not served here): one button
// records the microphone with MediaRecorder into the file path and, pressed again, stops and
// returns RESULT_OK. Leaving with back returns RESULT_CANCELED.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;

public class RecordActivity extends Activity {

    static final String FILE_PATH = "filePath";
    static final String COLOR = "color";
    static final String SOURCE = "source";
    static final String CHANNELS = "channels";
    static final String RATE = "rate";
    static final String AUTO_START = "autoStart";
    static final String KEEP_DISPLAY_ON = "keepDisplayOn";

    private MediaRecorder recorder;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub offers a single record/stop button, whereas the library's recorder screen also
        // has pause, restart and playback controls.
        button = new Button(this);
        button.setText("Record");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(getIntent().getIntExtra(COLOR, Color.DKGRAY));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
            }
        });
        setContentView(button);
        if (getIntent().getBooleanExtra(KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (getIntent().getBooleanExtra(AUTO_START, false)) {
            start();
        }
    }

    private void start() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(getIntent().getIntExtra(SOURCE, MediaRecorder.AudioSource.MIC));
        // Writes MPEG-4 with AAC into the given path, whereas the library's recorder writes WAV.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(getIntent().getIntExtra(CHANNELS, 1));
        recorder.setAudioSamplingRate(getIntent().getIntExtra(RATE, 44100));
        recorder.setOutputFile(getIntent().getStringExtra(FILE_PATH));
        try {
            recorder.prepare();
            recorder.start();
            button.setText("Stop");
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    private void stop() {
        recorder.stop();
        recorder.release();
        recorder = null;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
