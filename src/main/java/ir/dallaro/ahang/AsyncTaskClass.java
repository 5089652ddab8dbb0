/*
 * Builds a mixed MP3 with FFmpeg from two chosen tracks and a silence file, reading their paths
 * from MainActivity's static fields and writing to the app's Merged folder. The constructor does
 * all the setup: it prepares the folders and records the length of the track that is not repeated.
 * When repetition is above 1 it also builds the concatenation command, then it shows a progress
 * dialog and calls generateMix. With repetition above 1, MergeSilence first joins the repeated
 * track with silence into a temporary file, and ExecuteFFMPEGBinary.onFinish then starts
 * CreateFinalFile, which mixes that file with the other track; with 1, CreateFinalFile runs at
 * once. The last onFinish clears the shared paths, finishes MainActivity and starts a media scan
 * of the result.
 */
package ir.dallaro.ahang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class AsyncTaskClass {

    private Context context;
    /**
     * filePath is the final output. mergedSilencepath holds the intermediate repeated track in
     * .MidFolder, made unique by the current time in milliseconds.
     */
    private String filePath, mergedSilencepath;
    /**
     * Number of times the repeated track plays. onFinish lowers it to 1 after the first FFmpeg
     * run, so the next onFinish takes the final branch.
     */
    private int repetition;
    FFmpeg ffmpeg;
    MaterialDialog progressDialog;
    /**
     * True when music1 is the track repeated with silence; false repeats music2.
     */
    private boolean repeatM1;

    private ArrayList<String> fullCommand = new ArrayList<>();
    /**
     * Set only when the concatenation command was built; CreateFinalFile then uses
     * mergedSilencepath in place of the repeated track.
     */
    private boolean repeated = false;

    /**
     * Length in milliseconds of the track that is not repeated, read through
     * MediaMetadataRetriever; onProgress divides elapsed time by it.
     */
    int duration;
    File midFolder;

    AsyncTaskClass(Context context, int repetition, boolean repeatM1, String fileName) {
        this.context = context;
        this.repetition = repetition;
        this.repeatM1 = repeatM1;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        midFolder = new File(sdCard.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!midFolder.exists()) {
            midFolder.mkdirs();
        }
        // Clearing .MidFolder on every construction removes intermediate files left by earlier
        // mixes before a new one is named.
        if (midFolder != null && midFolder.exists()) {
            clearDirectory(midFolder);
        }
        // For example, fileName "song" gives <external storage>/<app name>/Merged/song.mp3.
        this.filePath = sdCard.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged/" + fileName + ".mp3";
        this.mergedSilencepath = sdCard.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder/" + "silenceMerged" + System.currentTimeMillis() + ".mp3";

        if (FFmpeg.getInstance(context).isSupported()) {
            ffmpeg = FFmpeg.getInstance(context);
        } else {
            Toast.makeText(context, context.getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        // Without ffmpeg or a chosen silence file the constructor builds nothing and starts nothing.
        if (ffmpeg != null && MainActivity.silencePath != null) {
            String silencePath = MainActivity.silencePath;
            ArrayList<String> inputs = new ArrayList<>();
            String filterInputs;
            // Input indexes must match the order of the "-i" arguments. The repeated track (music1
            // with repeatM1, else music2) and the silence file alternate as input pairs.
            if (repeatM1) {
                filterInputs = "[0:0][1:0]";
                inputs.add("-i");
                inputs.add(MainActivity.music1Path);
                inputs.add("-i");
                inputs.add(silencePath);
                // music2, the track not repeated here, supplies the duration that counts as 100
                // percent progress.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(context, Uri.parse(MainActivity.music2Path));
                duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                filterInputs = "[0:0][1:0]";
                inputs.add("-i");
                inputs.add(MainActivity.music2Path);
                inputs.add("-i");
                inputs.add(silencePath);
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(context, Uri.parse(MainActivity.music1Path));
                duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only repetition > 1 builds the concatenation command; with 1 the two tracks are mixed
            // as they are.
            if (repetition > 1) {
                // Indexes 0 and 1 belong to the first pair, so the extra pairs continue from 2;
                // each pass adds two inputs and advances the index by two.
                int inputIndex = 2;
                // Example, repetition 3 without repeatM1: inputs are music2, silence, music2,
                // silence, music2, silence. The filter is
                // "[0:0][1:0][2:0][3:0][4:0][5:0]concat=n=6:v=0:a=1[out]". With repeatM1 music1
                // takes music2's place.
                for (int i = 1; i < repetition; i++) {
                    if (repeatM1) {
                        inputs.add("-i");
                        inputs.add(MainActivity.music1Path);
                        inputs.add("-i");
                        inputs.add(silencePath);
                        filterInputs = filterInputs + "[" + (inputIndex++) + ":0][" + (inputIndex++) + ":0]";
                    } else {
                        inputs.add("-i");
                        inputs.add(MainActivity.music2Path);
                        inputs.add("-i");
                        inputs.add(silencePath);
                        filterInputs = filterInputs + "[" + (inputIndex++) + ":0][" + (inputIndex++) + ":0]";

                    }
                }
                if (repeatM1) {
                    fullCommand.addAll(inputs);
                    fullCommand.add("-filter_complex");
                    // concat=n counts every input, two per repetition, so repetition 2 gives n=4.
                    // v=0:a=1 yields a single audio stream labelled out, which -map writes to
                    // mergedSilencepath.
                    fullCommand.add(filterInputs + "concat=n=" + (repetition * 2) + ":v=0:a=1[out]");
                    fullCommand.add("-map");
                    fullCommand.add("[out]");
                    fullCommand.add(mergedSilencepath);
                    Log.d("ffmpegCommand", fullCommand + "");
                    repeated = true;
                } else {

                    fullCommand.addAll(inputs);
                    fullCommand.add("-filter_complex");
                    fullCommand.add(filterInputs + "concat=n=" + (repetition * 2) + ":v=0:a=1[out]");
                    fullCommand.add("-map");
                    fullCommand.add("[out]");
                    fullCommand.add(mergedSilencepath);
                    Log.d("ffmpegCommand", fullCommand + "");
                    repeated = true;
                }
            }
            // The dialog is built on MainActivity.mainActivity, not on the given context. It
            // cannot be cancelled and shows a determinate bar out of 100 that onProgress fills.
            progressDialog = new MaterialDialog.Builder(MainActivity.mainActivity).content("Generating Audio").progress(false, 100, false).cancelable(false).show();
            generateMix();
        }
    }

    /**
     * Chooses the first FFmpeg step: the silence merge when a repeated track was built, otherwise
     * the final mix directly.
     */
    private void generateMix() {

        if (repetition > 1) {
            new MergeSilence().execute("");
        } else {
            new CreateFinalFile().execute("");
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MergeSilence extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Generating Audio");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Converts the built argument list to the String array that FFmpeg.execute takes. The
            // handler's callbacks then report progress and start the next step.
            String[] arr = new String[fullCommand.size()];
            arr = fullCommand.toArray(arr);
            ffmpeg.execute(arr, new ExecuteFFMPEGBinary());
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CreateFinalFile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Saving File");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String music1 = MainActivity.music1Path;
            String music2 = MainActivity.music2Path;

            // repeated is true only when repetition was above 1 in the constructor, so a
            // single-run mix uses both original tracks unchanged.
            if (repeatM1 && repeated)   // repeated m1
            {
                music1 = mergedSilencepath;
                music2 = MainActivity.music2Path;
            } else if (!repeatM1 && repeated)   //repeated m2
            {
                music1 = MainActivity.music1Path;
                music2 = mergedSilencepath;
            }
            // duration=shortest ends the mix with the shorter input, dropout_transition=2 sets a
            // 2-second volume renormalisation when an input ends, and volume=4 raises the result
            // fourfold.
            ffmpeg.execute(new String[]{"-i", music1, "-i", music2, "-filter_complex", "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4", filePath}, new ExecuteFFMPEGBinary());
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Receives the callbacks of both FFmpeg runs, and so handles progress, errors and the chaining
     * from the merge to the final mix.
     */
    private class ExecuteFFMPEGBinary extends ExecuteBinaryResponseHandler {
        @Override
        public void onFailure(String s) {
            CDialog.hideLoading();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
            Toast.makeText(context, context.getString(R.string.error_save), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onProgress(String s) {

            String num = "";
            // Takes the text between "time=" and " bitrate" in an FFmpeg progress line, so
            // "time=00:00:15.00 bitrate" gives "00:00:15.00". Lines without both markers are
            // ignored.
            int index1 = s.indexOf("time=");
            int index2 = s.indexOf(" bitrate");
            if (index1 != -1 && index2 != -1) {
                num = s.substring(index1 + 5, index2);
                if (num != "") {
                    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date d;
                    try {
                        // Parsing the time on the epoch date in UTC yields elapsed milliseconds,
                        // shown as a share of the mix's duration: 00:00:15.00 of 30 s gives 50.
                        d = mFormat.parse("1970-01-01 " + num);
                        int p = (int) (d.getTime() * 100 / duration);
                        progressDialog.setProgress(p);
                        Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + p);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            // After the merge run repetition is still above 1, so the final mix starts and
            // repetition drops to 1; the final run's onFinish then takes the else branch.
            if (repetition > 1) {
                new CreateFinalFile().execute("");
                repetition = 1;
            } else {
                // Clears the selections held in MainActivity, so a later mix starts with nothing
                // chosen. The constructor builds and starts nothing while silencePath is null.
                MainActivity.music1Path = null;
                MainActivity.music2Path = null;
                MainActivity.music1FileName = null;
                MainActivity.music2FileName = null;
                MainActivity.silencePath = null;
                MainActivity.delayfileName = null;

                MainActivity.mainActivity.finish();
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                // Scans the output file, so media apps index the new mix.
                scanFile(new File(filePath));
            }
        }
    }

    private void scanFile(File filename) {
        MediaScannerConnection.scanFile(context, new String[]{filename.toString()}, null, new MediaScan());
        //refresh gallery
    }

    private class MediaScan implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String files, Uri uri) {
        }
    }

    /**
     * Deletes only the direct entries of f. A subfolder that still has files inside stays, because
     * File.delete does not remove a non-empty directory.
     */
    private void clearDirectory(File f) {
        if (f.isDirectory()) {
            for (String s : f.list()) {
                new File(f, s).delete();
            }
        }
    }
}
