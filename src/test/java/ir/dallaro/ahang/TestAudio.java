package ir.dallaro.ahang;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.FFmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: audio made with Debian's ffmpeg and registered with Robolectric's media
 * stand-ins, waiting for background work, rows of a list, a media store holding two files and a
 * device without ffmpeg.
 */
class TestAudio {

    /** The shared selection as a fresh start of the app finds it. */
    static void reset() {
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.silencePath = null;
        MainActivity.music1FileName = MainActivity.music2FileName = MainActivity.delayfileName = null;
        Const.musicfilepos = Const.delaypos = 0;
        Const.inGain = Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
        TextToSpeechActivity.speechRate = TextToSpeechActivity.pitch = 1f;
    }

    /** A device that ffmpeg does not support; with @Config(instrumentedPackages = "nl.bravobit.ffmpeg"). */
    @Implements(FFmpeg.class)
    public static class NoFFmpeg {
        @Implementation
        protected boolean isSupported() {
            return false;
        }
    }

    /** Writes an MP3 of a tone (or of silence) and registers its length. */
    static String mp3(File file, int seconds, boolean tone) throws Exception {
        file.getParentFile().mkdirs();
        String source = tone ? "sine=frequency=440:duration=" + seconds : "anullsrc=r=44100:cl=mono:d=" + seconds;
        assertEquals(0, run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-b:a", "32k", file.getPath()).waitFor());
        register(file.getPath(), seconds * 1000);
        return file.getPath();
    }

    static void register(String path, int ms) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The length in seconds that ffprobe reads from the decoded file. */
    static double seconds(String path) throws Exception {
        Process p = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
        return Double.parseDouble(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
    }

    /** Where ffmpeg's silencedetect finds the first second or more of silence: start, end. */
    static double[] firstSilence(String path) throws Exception {
        Process p = run("ffmpeg", "-i", path, "-af", "silencedetect=n=-40dB:d=1", "-f", "null", "-");
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        Matcher m = Pattern.compile("(?s).*?silence_start: ([\\d.]+).*?silence_end: ([\\d.]+).*").matcher(out);
        assertTrue(out.toString(), m.matches());
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    private static Process run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).start();
        p.getOutputStream().close();
        return p;
    }

    /** Lets background work (AsyncTask, ffmpeg) and the main looper run until done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The device's audio: two files, found by _id as PathUtil asks, or all at once. */
    public static class Media extends ContentProvider {
        static final String[] COLUMNS = {"_id", "_display_name", "_data"};
        static final String[][] ROWS = {{"1", "one.mp3", "/music/one.mp3"}, {"2", "two.mp3", "/music/two.mp3"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String id = args != null ? args[0] : uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                if (id.equals(row[0]) || id.equals("media")) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row[Arrays.asList(COLUMNS).indexOf(projection[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
