/*
 * Lets the user choose a first track, a second track and a silence gap, plays them together as a
 * preview, and passes them to a background task that saves a mix, while showing a banner ad and a
 * full-screen ad. The chosen paths and names are kept in public static fields, and onResume copies
 * them into the labels each time the screen comes back. onCreate loads the ads, wires the views
 * through findViews and makes sure the first silence clip exists on external storage. Play and
 * save each need all three paths. getRepetitionNumber measures their durations to decide how often
 * the shorter track repeats and which track that is. The second track comes from an in-screen list
 * whose rows open text to speech, a content picker or a recorder, and their results return through
 * onActivityResult.
 */
package ir.dallaro.ahang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The activity is its own click listener: findViews registers it on the three choice rows and on
 * back, play and save, and onClick switches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Label of the chosen silence clip. onCreate sets it to the first entry of
     * DelaytimeActivity.names, and the back path sets it to null, which onResume shows as the none
     * string.
     */
    public static String delayfileName;
    public static String music1FileName;
    /**
     * Only cleared in this class, never assigned. Play, save and getRepetitionNumber all need it
     * to be non-null.
     */
    public static String music1Path;
    public static String music2FileName;
    /**
     * Set from the content picker through PathUtil, or from the recorder's filePath, and cleared
     * by list row 0 or by back. Play and save refuse to run while it is null.
     */
    public static String music2Path;
    /**
     * Absolute path of the gap clip played between repeats. It is null after a failed copy or
     * after back, and then play and save show the empty-path dialog instead.
     */
    public static String silencePath;

    /**
     * preReLay is the in-screen list used to pick the second track. Whether it is visible decides
     * if back only closes the list or clears everything and finishes.
     */
    RelativeLayout music1Lay, music2Lay, delayLay, back, preReLay;
    @SuppressLint("StaticFieldLeak")
    public static MainActivity mainActivity;

    RecyclerView musicListRecyclerview;
    MusicListAdapter musicListAdapter;
    /**
     * Fixed destination for recordings, set in findViews. The same path is used for every
     * recording, and onActivityResult reads it once the recorder reports RESULT_OK.
     */
    String filePath;
    /**
     * Written only by getRepetitionNumber. It is true when the first track is the shorter,
     * repeated one, and save passes it to AsyncTaskClass.
     */
    boolean repeatM1 = false;
    /**
     * Index of the ticked list row. It is reset to 0 when no second track is set, a pick fails or
     * a recording is cancelled, so the tick falls back to row 0.
     */
    int pos = 0;

    TextView music1, music2, delaytime, headingMain;
    ImageView save, play;

    /**
     * Created in findViews and created again on every play press. They are set to null only inside
     * the completion listeners that end a preview.
     */
    MediaPlayer music1MP, music2MP, silenceMP;

    /**
     * Loaded in onCreate so it may be ready by the time a save is confirmed, and requested again
     * after each close in showImediateAd.
     */
    InterstitialAd iad;
    AdView adView;

    SeekBar volume;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Requesting the full-screen ad this early gives it the whole editing session to load
        // before showImediateAd checks isLoaded.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.full));

        AdRequest adRequest1 = new AdRequest.Builder().build();
        iad.loadAd(adRequest1);
        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner stays hidden if loading fails and becomes visible once an ad arrives.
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

        // findViews assigns the recycler, the seek bar and the adapter, so it has to run before
        // the lines below dereference them.
        findViews();

        // The row labels are loaded before the adapter is attached, because getItemCount reads
        // this array's length.
        chooseAudioAction = getResources().getStringArray(R.array.postfix);
        musicListRecyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        musicListRecyclerview.setLayoutManager(layoutManager);

        musicListRecyclerview.setAdapter(musicListAdapter);

        try {
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                // The slider range matches the music stream's own range, so a slider position maps
                // directly to a stream volume index.
                volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            // The listener is attached after setProgress, so setting the starting position does
            // not write the volume back.
            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Each slider move is applied to the music stream with flags 0, so no system
                    // volume panel is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This path must match the destination CopyRAWtoSDCard writes to below: app folder, then
        // .Silence, then the first silenceIds entry plus ".mp3".
        silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)
                + "/.Silence" + File.separator + DelaytimeActivity.silenceIds[0] + ".mp3";
        delayfileName = DelaytimeActivity.names[0];
        // The copy runs only when the clip is missing, so an existing copy is reused on later
        // launches.
        if (!checkPathAvailability(silencePath)) {
            File appDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));

            // mkdir creates one level only, so the app folder is made before its .Silence
            // subfolder.
            if (!appDir.exists()) {
                appDir.mkdir();
            }

            File silenceDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)
                    + "/.Silence");
            if (!silenceDir.exists()) {
                silenceDir.mkdir();
            }

            String filename = DelaytimeActivity.silenceIds[0] + ".mp3";
            try {
                CopyRAWtoSDCard(DelaytimeActivity.silenceIds[0], silenceDir.getAbsolutePath() + File.separator + filename);
            } catch (IOException e) {
                // A failed copy chooses no delay time, so no path names a missing or partial file.
                e.printStackTrace();
                new File(silencePath).delete();
                silencePath = null;
                delayfileName = null;
            }
        }
    }

    /**
     * Checks only that something exists at the path. It says nothing about whether the file is
     * complete or readable.
     */
    private boolean checkPathAvailability(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Streams the raw resource to the path in 1024-byte chunks. An id of 0 writes nothing and
     * creates no file. try-with-resources closes both streams even when a read or write throws,
     * and the IOException reaches the caller. That construct is why the method needs API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        byte[] buff = new byte[1024];
        if (id != 0) {
            try (InputStream in = getResources().openRawResource(id);
                 FileOutputStream out = new FileOutputStream(path)) {
                int read;
                // read returns -1 at the end of the stream, which ends the loop. Each write copies
                // only the bytes actually read, so the last, shorter chunk adds no padding.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Returning from any child screen closes the list and then refreshes all three labels from
        // the static fields.
        preReLay.setVisibility(View.GONE);
        music1.setText(music1FileName);
        music2.setText(music2FileName);
        delaytime.setText(delayfileName);

        // setText(null) above leaves a label blank, so null selections are replaced with the none
        // string here.
        if (music1FileName == null) {
            music1.setText(R.string.none);
        }
        if (music2FileName == null) {
            music2.setText(R.string.none);
            // With no second track chosen, the list tick goes back to row 0.
            pos = 0;
        }
        if (delayfileName == null) {
            delaytime.setText(R.string.none);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // If the list is open, back only closes it and stops the players without releasing them,
        // so play can still stop and recreate them later.
        if (preReLay.getVisibility() == View.VISIBLE) {
            preReLay.setVisibility(View.GONE);

            if (music1MP != null){
                music1MP.stop();
            }
            if (music2MP != null){
                music2MP.stop();
            }
            if (silenceMP != null){
                silenceMP.stop();
            }
        } else {
            // The selections are static and would outlast this activity, so leaving clears them,
            // together with the Const positions, before finishing.
            music1Path = null;
            music2Path = null;
            music1FileName = null;
            music2FileName = null;
            silencePath = null;
            delayfileName = null;
            Const.musicfilepos = 0;
            Const.delaypos = 0;

            delaytime.setText(R.string.none);
            music1.setText(R.string.none);
            music2.setText(R.string.none);

            // The players are released here because the activity is finishing and will not use
            // them again.
            if (music1MP != null){
                music1MP.stop();
                music1MP.reset();
                music1MP.release();
            }
            if (music2MP != null){
                music2MP.stop();
                music2MP.reset();
                music2MP.release();
            }
            if (silenceMP != null){
                silenceMP.stop();
                silenceMP.reset();
                silenceMP.release();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is hidden for every result, including one from the content picker started by
        // row 2.
        preReLay.setVisibility(View.GONE);
        // Request code 1 is the audio content picker started by row 2.
        if (requestCode == 1 && data != null) {
            try {
                // PathUtil turns the returned content Uri into a file path. If it returns null,
                // music2Path is already null when substring throws, and the catch resets pos to 0.
                music2Path = PathUtil.getPath(getApplicationContext(), data.getData());
                Log.d("bbbbbbbb", "pathact" + music2Path);
                // The name is everything after the last slash, so a path ending in /music/song.mp3
                // gives song.mp3. With no slash, lastIndexOf gives -1 and the whole string is
                // kept.
                music2FileName = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                music2.setText(music2FileName);
            } catch (Exception e) {
                e.printStackTrace();
                pos = 0;
            }
        }

        // Request code 0 matches the recorder started by row 3. It is checked regardless of data,
        // because a recorder result may arrive without an intent.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // A finished recording becomes the second track, and RecordedAudioActivity is
                // opened with the same fixed path.
                music2Path = filePath;
                music2FileName = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                music2.setText(music2FileName);
                Intent intent = new Intent(MainActivity.this, RecordedAudioActivity.class);
                intent.putExtra("path", filePath);
                startActivity(intent);
            } else if (resultCode == RESULT_CANCELED) {
                pos = 0;
                Toast.makeText(this, "No audio is recorded.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Does the same as onBackPressed, so the on-screen back button and the system back key
            // behave alike.
            case R.id.back:
                if (preReLay.getVisibility() == View.VISIBLE) {
                    preReLay.setVisibility(View.GONE);
                    if (music1MP != null){
                        music1MP.stop();
                    }
                    if (music2MP != null){
                        music2MP.stop();
                    }
                    if (silenceMP != null){
                        silenceMP.stop();
                    }
                } else {
                    music1Path = null;
                    music2Path = null;
                    music1FileName = null;
                    music2FileName = null;
                    silencePath = null;
                    delayfileName = null;
                    Const.musicfilepos = 0;
                    Const.delaypos = 0;
                    delaytime.setText(R.string.none);
                    music1.setText(R.string.none);
                    music2.setText(R.string.none);

                    if (music1MP != null){
                        music1MP.stop();
                        music1MP.reset();
                        music1MP.release();
                    }
                    if (music2MP != null){
                        music2MP.stop();
                        music2MP.reset();
                        music2MP.release();
                    }
                    if (silenceMP != null){
                        silenceMP.stop();
                        silenceMP.reset();
                        silenceMP.release();
                    }

                    finish();
                }
                break;
            case R.id.music1Lay:
                // Before leaving to choose the first track, the players are stopped and reset but
                // not released, so they stay as valid objects.
                if (music1MP != null){
                    music1MP.stop();
                    music1MP.reset();
                }
                if (music2MP != null){
                    music2MP.stop();
                    music2MP.reset();
                }
                if (silenceMP != null){
                    silenceMP.stop();
                    silenceMP.reset();
                }

                startActivity(new Intent(MainActivity.this , MusicFilesActivity.class));

                break;
            case R.id.music2Lay:
                if (music1MP != null){
                    music1MP.stop();
                    music1MP.reset();
                }
                if (music2MP != null){
                    music2MP.stop();
                    music2MP.reset();
                }
                if (silenceMP != null){
                    silenceMP.stop();
                    silenceMP.reset();
                }
                // Opens the list in place. notifyDataSetChanged rebinds the rows so the tick
                // follows the current pos.
                preReLay.setVisibility(View.VISIBLE);
                headingMain.setText(getString(R.string.select_music2));
                musicListAdapter.notifyDataSetChanged();
                break;
            case R.id.delayLay:
                if (music1MP != null){
                    music1MP.stop();
                    music1MP.reset();
                }
                if (music2MP != null){
                    music2MP.stop();
                    music2MP.reset();
                }
                if (silenceMP != null){
                    silenceMP.stop();
                    silenceMP.reset();
                }
                startActivity(new Intent(MainActivity.this, DelaytimeActivity.class));
                break;
            case R.id.play:

                // Every play press releases the old players and builds new ones, so a preview
                // always starts from the beginning.
                if (music1MP != null){
                    music1MP.stop();
                    music1MP.reset();
                    music1MP.release();
                }
                if (music2MP != null){
                    music2MP.stop();
                    music2MP.reset();
                    music2MP.release();
                }
                if (silenceMP != null){
                    silenceMP.stop();
                    silenceMP.reset();
                    silenceMP.release();
                }

                music1MP = new MediaPlayer();
                music2MP = new MediaPlayer();
                silenceMP = new MediaPlayer();

                if (music1Path != null && music2Path != null && silencePath != null) {
                    // Called here only for logging, but it also sets repeatM1 as a side effect.
                    Log.d("repetition", ": " + getRepetitionNumber());

                    try {
                        music1MP.setDataSource(music1Path);
                        music2MP.setDataSource(music2Path);
                        silenceMP.setDataSource(silencePath);

                        // The second track starts before the first. The silence player is only
                        // prepared here, and the completion listeners start it.
                        music2MP.prepare();
                        music2MP.start();
                        music1MP.prepare();
                        music1MP.start();
                        silenceMP.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.error_play, Toast.LENGTH_SHORT).show();
                        // When a source cannot be opened, a toast is shown and the new players are
                        // left unstarted.
                        break;
                    }
                    // The shorter track loops with the silence gap until the longer one finishes
                    if (music1MP.getDuration() > music2MP.getDuration()) {
                        // Worked example: with a 60 s first track, a 20 s second track and a 5 s
                        // gap, this plays 20 s, gap, 20 s, gap, then 10 s of the second track
                        // until the first one ends.
                        music2MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                silenceMP.start();
                            }
                        });
                        silenceMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                music2MP.start();
                            }
                        });
                        // The end of the longer track ends the preview. All three players are
                        // released and set to null, and later null checks rely on this to skip
                        // them.
                        music1MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                music2MP.stop();
                                music2MP.reset();
                                music2MP.release();
                                music2MP = null;
                                silenceMP.stop();
                                silenceMP.reset();
                                silenceMP.release();
                                silenceMP = null;
                                music1MP.reset();
                                music1MP.release();
                                music1MP = null;
                            }
                        });
                    } else {
                        // Equal durations land here, so the first track loops and the end of the
                        // second track stops everything.
                        music1MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                silenceMP.start();
                            }
                        });
                        silenceMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                music1MP.start();
                            }
                        });
                        music2MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                music1MP.stop();
                                music1MP.reset();
                                music1MP.release();
                                music1MP = null;
                                silenceMP.stop();
                                silenceMP.reset();
                                silenceMP.release();
                                silenceMP = null;
                                music2MP.reset();
                                music2MP.release();
                                music2MP = null;
                            }
                        });
                    }
                }else {
                    // Shown when any of the three paths is null. Its OK button only dismisses it.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alertDialog.setMessage(getResources().getString(R.string.music_path_empty));
                    alertDialog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }

                break;
            case R.id.save:

                if (music2Path != null && music1Path != null && silencePath != null) {

                    // Computed before the players are stopped. This call also sets repeatM1, which
                    // the OK handler reads when it is pressed.
                    final int repetition = getRepetitionNumber();

                    if (music1MP != null){
                        music1MP.stop();
                        music1MP.reset();
                    }
                    if (music2MP != null){
                        music2MP.stop();
                        music2MP.reset();
                    }
                    if (silenceMP != null){
                        silenceMP.stop();
                        silenceMP.reset();
                    }

                    final Dialog renameD = new Dialog(this);
                    renameD.setContentView(R.layout.rename_d);
                    final EditText nameEdit = renameD.findViewById(R.id.editText);
                    Button okayButton = renameD.findViewById(R.id.okay);
                    TextView heading = renameD.findViewById(R.id.heading);
                    Button cancel = renameD.findViewById(R.id.cancel);
                    heading.setText(R.string.save);
                    // Default name is DJMix- followed by the current epoch milliseconds, so each
                    // save suggests a different name.
                    nameEdit.setText("DJMix-" + System.currentTimeMillis());

                    okayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A blank or whitespace-only name is rejected with an inline error and
                            // the dialog stays open. An accepted name is passed on trimmed.
                            if (nameEdit.getText().toString().trim().isEmpty()) {
                                nameEdit.setError(getString(R.string.error_name));
                            } else {
                                renameD.dismiss();
                                // Receives the application context, the repetition count, which
                                // track repeats and the name. The full-screen ad is shown right
                                // after.
                                new AsyncTaskClass(getApplicationContext(), repetition, repeatM1, nameEdit.getText().toString().trim());
                                MainActivity.this.showImediateAd();
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            renameD.dismiss();
                        }
                    });

                    renameD.show();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alertDialog.setMessage(getResources().getString(R.string.music_path_empty));
                    alertDialog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
                break;
        }
    }

    /**
     * Repeats the shorter track with its gap enough times to cover the longer one. For example,
     * 60000 ms against 20000 ms plus a 5000 ms gap gives 60000 / 25000 = 2, plus 1, which is 3.
     * Integer division rounds down, and the +1 covers the remainder. On a tie the first branch is
     * taken and repeatM1 is false.
     */
    private int getRepetitionNumber() {
        int music1Duration = getAudioPathDuration(music1Path);
        int music2Duration = getAudioPathDuration(music2Path);
        int silenceDuration = getAudioPathDuration(silencePath);
        int repetition;

        if (music1Duration >= music2Duration) {
            repetition = ((music1Duration / (music2Duration + silenceDuration)) + 1);
            repeatM1 = false;
        } else {
            repetition = ((music2Duration / (music1Duration + silenceDuration)) + 1);
            repeatM1 = true;
        }
        return repetition;
    }

    /**
     * Reads the duration metadata as a string of milliseconds and parses it as an int. A missing
     * or non-numeric value makes parseInt throw.
     */
    private int getAudioPathDuration(String path) {
        Uri uri = Uri.parse(path);
        Log.d("pathofm1andm2", "m1: " + music1Path);
        Log.d("pathofm1andm2", "m2: " + music2Path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        mmr.setDataSource(getApplicationContext(), uri);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(durationStr);
    }

    /**
     * Deletes only the direct children of a directory. A non-directory is ignored, and File.delete
     * leaves any non-empty subdirectory in place.
     */
    private void clearDirectory(File dir) {
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                new File(dir, child).delete();
            }
        }
    }

    /**
     * Row labels for the second-track list. Their order must match the position switch in
     * onBindViewHolder: none, text to speech, picker, recorder.
     */
    private String[] chooseAudioAction;

    /**
     * Besides looking up views, this creates the first players and the adapter, stores the static
     * activity reference, makes the recordings folder, sets filePath and registers the click
     * listeners.
     */
    private void findViews() {

        music1Lay = findViewById(R.id.music1Lay);
        music2Lay = findViewById(R.id.music2Lay);
        delayLay = findViewById(R.id.delayLay);
        back = findViewById(R.id.back);
        music1 = findViewById(R.id.music1);
        music2 = findViewById(R.id.music2);
        delaytime = findViewById(R.id.delaytime);
        headingMain = findViewById(R.id.headingMain);
        preReLay = findViewById(R.id.preReLay);
        save = findViewById(R.id.save);
        play = findViewById(R.id.play);
        volume = findViewById(R.id.volumeSB);
        musicListRecyclerview = findViewById(R.id.musiclistRecyclerView);

        // Creating players up front means the stop and reset calls in onClick have objects to work
        // on before the first play.
        music1MP = new MediaPlayer();
        music2MP = new MediaPlayer();
        silenceMP = new MediaPlayer();
        musicListAdapter = new MusicListAdapter();


        mainActivity = MainActivity.this;
        // mkdirs also creates the app folder if needed, unlike the single-level mkdir calls in
        // onCreate.
        File file = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name)
                + "/.Recordings");
        if (!file.exists()) {
            file.mkdirs();
        }
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(
                R.string.app_name) + "/.Recordings/RecordedAudio.mp3";

        music1Lay.setOnClickListener(this);
        music2Lay.setOnClickListener(this);
        save.setOnClickListener(this);
        play.setOnClickListener(this);
        back.setOnClickListener(this);
        delayLay.setOnClickListener(this);
    }


    /**
     * One row per label. The row whose index equals pos is ticked, and a click acts on the
     * position captured at bind time.
     */
    private class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ItemRowHolder> {

        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_items, null);
            return new ItemRowHolder(v);
        }


        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder itemRowHolder, final @SuppressLint("RecyclerView") int position) {

            // Rows never show a play button in this list.
            itemRowHolder.playPause.setVisibility(View.GONE);
            itemRowHolder.tv.setText(chooseAudioAction[position]);
            if (pos == position) {
                itemRowHolder.ticked.setVisibility(View.VISIBLE);
            } else {
                itemRowHolder.ticked.setVisibility(View.GONE);
            }

            // Odd rows are tinted and even rows are white, so row 0 is white and row 1 is tinted.
            if (position % 2 == 1) {
                itemRowHolder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                itemRowHolder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }

            itemRowHolder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (position) {
                        case 0:
                            // Row 0 drops the second track and closes the list. The label then
                            // shows the row's own text.
                            preReLay.setVisibility(View.GONE);
                            pos = 0;
                            music2Path = null;
                            music2FileName = null;
                            music2.setText(chooseAudioAction[0]);
                            break;
                        case 1:
                            pos = 1;
                            // Rows 1 and 3 set the same four Const effect values before handing
                            // off to another screen.
                            Const.inGain = "0.6";
                            Const.outGain = "0.6";
                            Const.delays = "110";
                            Const.decays = "0.5";
                            Intent intent = new Intent(getApplicationContext(),
                                    TextToSpeechActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            pos = 2;
                            Intent intent1 = new Intent();
                            intent1.setType("audio/*");
                            intent1.setAction(Intent.ACTION_GET_CONTENT);
                            // Request code 1 routes the picked file to the first branch of
                            // onActivityResult.
                            startActivityForResult(intent1, 1);
                            break;
                        case 3:
                            pos = 3;
                            Const.inGain = "0.6";
                            Const.outGain = "0.6";
                            Const.delays = "110";
                            Const.decays = "0.5";
                            int color = getResources().getColor(R.color.colorPrimary);
                            // Records from the microphone in stereo at 48 kHz to the fixed
                            // filePath. It waits for the user to start, keeps the screen on, and
                            // reports back with request code 0.
                            AndroidAudioRecorder.with(MainActivity.this)
                                    .setFilePath(filePath)
                                    .setColor(color)
                                    .setRequestCode(0)
                                    .setSource(AudioSource.MIC)
                                    .setChannel(AudioChannel.STEREO)
                                    .setSampleRate(AudioSampleRate.HZ_48000)
                                    .setAutoStart(false)
                                    .setKeepDisplayOn(true)
                                    .record();
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the labels array, which onCreate fills before the adapter is
            // attached.
            return chooseAudioAction.length;
        }

        class ItemRowHolder extends RecyclerView.ViewHolder {
            RelativeLayout tvLay, playPause;
            TextView tv;
            ImageView ticked;

            ItemRowHolder(View itemView) {
                super(itemView);
                tvLay = itemView.findViewById(R.id.rel);
                playPause = itemView.findViewById(R.id.playPause);
                tv = itemView.findViewById(R.id.pretv);
                ticked = itemView.findViewById(R.id.ticked);
            }
        }
    }

    /**
     * Shows the full-screen ad only if it has finished loading, and otherwise does nothing
     * visible. Each call replaces the listener, and closing the ad requests a new one so a later
     * save can show another.
     */
    public void showImediateAd() {

        if (iad.isLoaded()) {
            iad.show();
        }

        iad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                iad.loadAd(adRequest);
            }
        });
    }

}
