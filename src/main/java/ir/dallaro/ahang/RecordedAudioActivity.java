/*
 * Offers an optional echo on a new microphone recording whose path arrives in the "path" extra.
 * The switch chooses between the raw recording and an ffmpeg echo filter built from the four Const
 * parameters; EchoParamActivity edits those parameters, and onResume shows them again on return.
 * Play and next both go through addEcho, and the letItPlay flag set just before each call tells
 * the success callback whether to preview the echoed file or to store it as music 2 and close.
 * When ffmpeg is unsupported, both buttons fall back to the raw recording.
 */
package ir.dallaro.ahang;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Gives the microphone recording, already music 2, the echo step that TextToSpeechActivity gives
 * speech: play previews, next keeps the echoed file (echo on) or the recording (echo off).
 */
public class RecordedAudioActivity extends AppCompatActivity implements View.OnClickListener {

    TextView next, heading, ingain_tv, outgain_tv, delay_tv, decay_tv;
    Button play;
    RelativeLayout back;
    SwitchCompat echoswitch;
    LinearLayout echoParams;
    FFmpeg ffmpeg;
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * echoPath is one fixed file in the hidden recordings folder, so each echo run replaces the
     * output of the one before.
     */
    String recordedPath, echoPath;
    /**
     * addEcho mirrors the switch, which starts checked. letItPlay is set by every play or next
     * press before addEcho runs, so its callback knows which button started the run.
     */
    boolean addEcho = true;
    boolean letItPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded_audio);
        recordedPath = getIntent().getStringExtra("path");
        echoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/.Recordings/EchoRecordedAudio.mp3";

        back = findViewById(R.id.back);
        next = findViewById(R.id.nextTV);
        heading = findViewById(R.id.heading);
        play = findViewById(R.id.play);
        ingain_tv = findViewById(R.id.ingain_tv);
        outgain_tv = findViewById(R.id.outgain_tv);
        delay_tv = findViewById(R.id.delay_tv);
        decay_tv = findViewById(R.id.decay_tv);
        echoswitch = findViewById(R.id.echoswitch);
        echoParams = findViewById(R.id.echoParams);
        heading.setText(R.string.recorded_audio);

        // ffmpeg stays null when support is reported missing; play and next check for null and
        // then use the raw recording instead.
        if (FFmpeg.getInstance(this).isSupported()) {
            ffmpeg = FFmpeg.getInstance(this);
        } else {
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        play.setOnClickListener(this);
        findViewById(R.id.ingain_rel).setOnClickListener(this);
        findViewById(R.id.outgain_rel).setOnClickListener(this);
        findViewById(R.id.delay_rel).setOnClickListener(this);
        findViewById(R.id.decay_rel).setOnClickListener(this);

        echoswitch.setChecked(true);
        echoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Resetting stops any running preview, so the next play loads the source that
                // matches the new switch state.
                mediaPlayer.reset();
                addEcho = isChecked;
                echoParams.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs on return from EchoParamActivity, so edited values appear here
        // without any result callback.
        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The echo parameters go back to their defaults; the recording stays music 2.
        Const.inGain = "0.6";
        Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
        mediaPlayer.release();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every click resets the player first, because setDataSource works only on a freshly reset
        // player. This also stops a preview that is still running.
        mediaPlayer.reset();
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.play:
                letItPlay = true;
                if (addEcho && ffmpeg != null) {
                    addEcho();
                } else {
                    play(recordedPath);
                }
                break;
            case R.id.nextTV:
                letItPlay = false;
                if (addEcho && ffmpeg != null) {
                    addEcho();
                } else {
                    finish();
                }
                break;
            case R.id.ingain_rel:
                openEchoParam(1);
                break;
            case R.id.outgain_rel:
                openEchoParam(2);
                break;
            case R.id.delay_rel:
                openEchoParam(3);
                break;
            case R.id.decay_rel:
                openEchoParam(4);
                break;
        }
    }

    /**
     * pp tells the editor which parameter to change: 1 in gain, 2 out gain, 3 delay, 4 decay,
     * matching the four rows that call this method.
     */
    private void openEchoParam(int pp) {
        Intent intent = new Intent(this, EchoParamActivity.class);
        intent.putExtra("pp", pp);
        startActivity(intent);
    }

    /**
     * An unreadable path only logs the IOException, so a failed preview makes no sound and shows
     * no message.
     */
    private void play(String path) {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same filter as TextToSpeechActivity's: the echo from Const, then a gain. A failed run
     * leaves the recording as music 2.
     */
    private void addEcho() {
        CDialog.showLoading(this);
        // The command has no -y overwrite flag, so the earlier output file is deleted before each
        // run.
        new File(echoPath).delete();
        // With the defaults this yields "aecho=0.6:0.6:110:0.5": input gain, output gain, delay in
        // milliseconds and decay, in the order ffmpeg's aecho filter takes them.
        String echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        // -map 0 keeps every input stream, and -c:v copy passes any video stream, such as embedded
        // cover art, through unchanged. The audio goes through the echo and then a 6.5 times
        // volume boost.
        String[] command = new String[]{"-i", recordedPath, "-map", "0", "-c:v", "copy", "-af", echostring + ",volume=6.5", echoPath};
        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                CDialog.hideLoading();
            }

            @Override
            public void onSuccess(String message) {
                CDialog.hideLoading();
                // A play press previews the echoed file. A next press stores it as music 2 under
                // its bare file name, EchoRecordedAudio.mp3, and closes the screen.
                if (letItPlay) {
                    play(echoPath);
                } else {
                    MainActivity.music2Path = echoPath;
                    MainActivity.music2FileName = echoPath.substring(echoPath.lastIndexOf("/") + 1);
                    finish();
                }
            }
        });
    }
}
