/*
 * Turns text typed by the user into speech with the platform TextToSpeech engine, then either
 * previews it or saves it as the second track that MainActivity reads. Speech rate and pitch come
 * from two seek bars and are kept in static fields. Echo settings live in Const, are edited in
 * EchoParamActivity, and are folded into an ffmpeg aecho filter string. With echo on and ffmpeg
 * available, the text is written to SpeechAudio.mp3 and the utterance listener starts AddEcho,
 * which runs ffmpeg to write EchoTextToSpeech.mp3; ExecuteFFMPEGBinary.onFinish then plays that
 * file or closes the screen. The shared flags letItSpeak and addEcho choose between these paths.
 */
package ir.dallaro.ahang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * The activity is its own click listener: onClick dispatches on the view id for the back, next,
 * speak and four echo-parameter views.
 */
@SuppressWarnings("deprecation")
public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    TextView next, delay_tv, outgain_tv, ingain_tv, decay_tv;
    EditText speechText;
    Button speak_btn;
    /**
     * Static, so the value outlives this activity instance; the seek bars keep it between 0.0 and
     * 2.0 in steps of 0.1.
     */
    public static float speechRate = 1.0f;
    public static float pitch = 1.0f;
    RelativeLayout back, ingain_rel, outgain_rel, decay_rel, delay_rel;
    TextToSpeech textToSpeech;
    File speechFile;
    String speech;
    SeekBar speechRateSB, pitchSB;
    FFmpeg ffmpeg;
    /**
     * Built from the Const values at construction time and rebuilt in onResume, onBackPressed and
     * the back click; with the reset values it reads "aecho=0.6:0.6:110:0.5".
     */
    String echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
    SwitchCompat echoswitch;
    LinearLayout echoParams;
    /**
     * Created in findViews and replaced by a fresh player for each echo preview in
     * ExecuteFFMPEGBinary.onFinish; every action that starts new audio stops and resets it first.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set only in AddEcho.onPreExecute, so it stays null until the first echo run.
     */
    String speechPath;

    /**
     * True while a preview is in progress, false for a save from the next view; onDone and
     * onFinish read it to decide between playing the audio and closing the screen.
     */
    boolean letItSpeak = false;
    /**
     * Mirrors the echo switch and starts true, matching the switch being checked in onCreate.
     */
    boolean addEcho = true;
    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tts);

        //ads
        adView = findViewById(R.id.adView);
        // The ad view stays hidden until the listener reports a load; on failure it is removed
        // from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });

        findViews();
        Log.d("ffmpegTesting", "" + echostring);

        // The engine starts asynchronously with the application context; UK English is set only
        // when initialisation does not report ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.d("ttsStatus", "" + status);
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        // With a maximum of 20, progress divided by 10 gives the rate: progress 15 gives 1.5,
        // progress 0 gives 0.0.
        speechRateSB.setMax(20);
        // The static value survives between visits and is given to the new engine; the default
        // 1.0 shows as progress 10.
        speechRateSB.setProgress((int) (speechRate * 10));
        textToSpeech.setSpeechRate(speechRate);
        speechRateSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speechRate = ((float) progress) / 10;
                textToSpeech.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pitchSB.setMax(20);
        // Same mapping as the rate bar: a stored pitch of 0.8 shows as progress 8.
        pitchSB.setProgress((int) (pitch * 10));
        textToSpeech.setPitch(pitch);
        pitchSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pitch = ((float) progress) / 10;
                textToSpeech.setPitch(pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Checked before the listener is attached, so the listener does not fire here and the echo
        // parameters stay visible from the start.
        echoswitch.setChecked(true);
        echoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the echo mode stops any preview that is playing, so audio from the old
                // mode does not continue.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                addEcho = isChecked;

                if (addEcho) {
                    echoParams.setVisibility(View.VISIBLE);
                } else {
                    echoParams.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds the views, creates the first player and picks up ffmpeg; on an unsupported device
     * ffmpeg stays null, and every echo branch checks for that and falls back to plain speech.
     */
    private void findViews() {
        back = findViewById(R.id.back);
        next = findViewById(R.id.nextTV);
        speechText = findViewById(R.id.speech_text);
        speechRateSB = findViewById(R.id.speechRateSB);
        pitchSB = findViewById(R.id.pitchSB);
        speak_btn = findViewById(R.id.speakbtn);
        ingain_rel = findViewById(R.id.ingain_rel);
        ingain_tv = findViewById(R.id.ingain_tv);
        outgain_rel = findViewById(R.id.outgain_rel);
        outgain_tv = findViewById(R.id.outgain_tv);
        delay_rel = findViewById(R.id.delay_rel);
        delay_tv = findViewById(R.id.delay_tv);
        decay_rel = findViewById(R.id.decay_rel);
        decay_tv = findViewById(R.id.decay_tv);
        echoswitch = findViewById(R.id.echoswitch);
        echoParams = findViewById(R.id.echoParams);
        mediaPlayer = new MediaPlayer();

        if (FFmpeg.getInstance(TextToSpeechActivity.this).isSupported()) {
            ffmpeg = FFmpeg.getInstance(TextToSpeechActivity.this);
        } else {
            Toast.makeText(TextToSpeechActivity.this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        speak_btn.setOnClickListener(this);
        ingain_rel.setOnClickListener(this);
        outgain_rel.setOnClickListener(this);
        delay_rel.setOnClickListener(this);
        decay_rel.setOnClickListener(this);

        // Shows the current Const values; onResume refreshes them after EchoParamActivity changes
        // them.
        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
    }

    /**
     * Rejects text that is empty after trimming, makes sure the hidden folder exists, shows the
     * loading dialog and synthesizes to a file; everything after that is driven by the utterance
     * listener set here.
     */
    private void saveProcess() {
        if (speechText.getText().toString().trim().isEmpty()) {
            speechText.setError(getString(R.string.error_text));
        } else {
            speech = speechText.getText().toString();
            File speechDir = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech");
            if (!speechDir.exists()) {
                speechDir.mkdirs();
            }

            String speechStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech";
            // The fixed name means each synthesis overwrites the previous raw speech file.
            speechFile = new File(speechStorage + "/", "SpeechAudio" + ".mp3");

            CDialog.showLoading(TextToSpeechActivity.this);

            // The listener is replaced on every call; its callbacks come from the engine rather
            // than the UI thread, which is why the error toast goes through runOnUiThread.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.d("speechTest", "started");
                }

                @Override
                public void onDone(String utteranceId) {

                    // onDone fires for both synthesizeToFile and, once this listener is set,
                    // speak(); letItSpeak tells a preview apart from a save. Without ffmpeg no echo
                    // is added.
                    if (addEcho && ffmpeg != null) {
                        Log.d("speechTest", "elseee");
                        // AsyncTask.execute runs onPreExecute before it returns, so speechPath
                        // already holds the echo file path when it is published on the next line.
                        new AddEcho().execute();
                        MainActivity.music2Path = speechPath;
                        MainActivity.music2FileName = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);
                    } else {
                        // A direct speak() preview with no echo ends here with nothing saved; only
                        // a save publishes the raw file path and closes the screen.
                        if (!letItSpeak) {
                            Log.d("speechTest", "ifff");
                            MainActivity.music2Path = speechFile.getAbsolutePath();
                            MainActivity.music2FileName = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);
                            CDialog.hideLoading();
                            textToSpeech.shutdown();
                            finish();
                        }
                    }
                    Log.d("speechTest", "done");
                }

                @Override
                public void onError(String utteranceId) {
                    Log.d("speechTest", "error");
                    CDialog.hideLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TextToSpeechActivity.this, R.string.error_tts, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // The untrimmed text is synthesized under a fixed utterance id.
            textToSpeech.synthesizeToFile(speech, null, speechFile, "utteranceId");
        }
    }


    /**
     * Runs again on return from EchoParamActivity, so the labels and echostring pick up the edited
     * values before the next echo run.
     */
    @Override
    protected void onResume() {
        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
        echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        mediaPlayer.stop();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen resets the echo parameters to their default values and clears the
        // second track, so MainActivity sees no text-to-speech track.
        Const.inGain = "0.6";
        Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
        echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        textToSpeech.stop();
        textToSpeech.shutdown();
        mediaPlayer.stop();
        MainActivity.music2Path = null;
        MainActivity.music2FileName = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Does the same reset as onBackPressed, and also releases the player before finishing.
            case R.id.back:
                Const.inGain = "0.6";
                Const.outGain = "0.6";
                Const.delays = "110";
                Const.decays = "0.5";
                echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
                textToSpeech.stop();
                textToSpeech.shutdown();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                MainActivity.music2Path = null;
                MainActivity.music2FileName = null;
                finish();
                break;

            case R.id.speakbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // Stopping the engine first keeps a new preview from overlapping speech that is
                // still playing.
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                // Set before saveProcess, so onDone and onFinish treat this run as a preview and
                // keep the screen open.
                letItSpeak = true;
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    // A preview with echo has to be synthesized to a file and filtered; without
                    // echo (or ffmpeg) the engine speaks directly.
                    if (addEcho && ffmpeg != null) {
                        saveProcess();
                    } else {
                        speech = speechText.getText().toString();
                        textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                }
                break;

            case R.id.nextTV:
                // Stops any preview; letItSpeak is then cleared so the save path closes the screen
                // when done.
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    letItSpeak = false;
                    saveProcess();
                }
                break;

            // The "pp" extra tells EchoParamActivity which value to edit: 1 for in gain, 2 for out
            // gain, 3 for delay and 4 for decay, matching the view that was clicked.
            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                intent.putExtra("pp", 1);
                startActivity(intent);
                break;

            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent1 = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                intent1.putExtra("pp", 2);
                startActivity(intent1);
                break;

            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent2 = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                intent2.putExtra("pp", 3);
                startActivity(intent2);
                break;

            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent3 = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                intent3.putExtra("pp", 4);
                startActivity(intent3);
                break;
        }
    }

    /**
     * Receives ffmpeg's callbacks for one echo run; onFailure only clears the published track, and
     * the playback or closing is done in onFinish.
     */
    @SuppressLint("StaticFieldLeak")
    private class ExecuteFFMPEGBinary extends ExecuteBinaryResponseHandler {

        @Override
        public void onFailure(String s) {
            // Hides the dialog here as well as in onFinish, so the failure path is not left with a
            // spinner.
            CDialog.hideLoading();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
            // No echo file was written, so it is not kept as the second track.
            MainActivity.music2Path = null;
            MainActivity.music2FileName = null;
        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onProgress(String s) {
            Log.d("ffmpegExecuting", "onProgress :>> " + s);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            CDialog.hideLoading();
            // A preview plays the echo file from speechPath and then clears the flag, so a later
            // save is not mistaken for a preview.
            if (letItSpeak) {
                try {
                    // A new player is created for each preview, after the previous one is released.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(speechPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                letItSpeak = false;
            } else {
                // For a save, MainActivity already holds the echo path set in onDone, so the
                // engine is shut down and the screen closed.
                textToSpeech.shutdown();
                finish();
            }

            // Asks the media scanner to index the app folder so the new audio can be found by
            // other apps.
            scanFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name)));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AddEcho extends AsyncTask<Void, Void, Void> {

        @SuppressLint("SdCardPath")
        @Override
        protected void onPreExecute() {
            Log.d("ffmpegTesting", "" + echostring);
            speechPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech/EchoTextToSpeech.mp3";

            // The command has no -y flag, so an existing output file would make ffmpeg ask before
            // overwriting; deleting it first avoids that.
            if (checkPathAvailability(speechPath)) {
                new File(speechPath).delete();
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the raw speech, maps all its streams, copies any video stream and filters the
            // audio through the echo and then a 6.5 times volume boost, for example "-af
            // aecho=0.6:0.6:110:0.5,volume=6.5".
            String[] command = new String[]{"-i", speechFile.getAbsolutePath(), "-map", "0", "-c:v", "copy", "-af", echostring + ",volume=6.5", speechPath};
            // Results arrive through ExecuteFFMPEGBinary, not through this task's return value.
            ffmpeg.execute(command, new ExecuteFFMPEGBinary());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * A scan-completion listener that ignores the result; scanFile needs one to be passed.
     */
    private class MediaScan implements MediaScannerConnection.OnScanCompletedListener {

        public void onScanCompleted(String path, Uri uri) {
        }
    }

    private void scanFile(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MediaScan());
    }

    /**
     * True when something exists at the path, whether it is a file or a directory.
     */
    private boolean checkPathAvailability(String currentOutputPath) {
        File f = new File(currentOutputPath);
        return f.exists();
    }
}
