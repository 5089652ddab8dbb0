/*
 * Checks saving a mix end to end. Each test registers the 2 s silence, sets the two track paths,
 * and drives the save button, the rename dialog and the MaterialDialog progress until the main
 * screen finishes. The tests expect ffmpeg to repeat the shorter track with the gap under the
 * longer one, the file under Ahang/Merged with the typed name, and every selection cleared
 * afterwards. Blank names, failed runs and missing ffmpeg are each expected to leave nothing
 * saved.
 */
package ir.dallaro.ahang;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    MainActivity main;
    File music;
    /**
     * The highest progress the dialog showed during save, kept across the loop so that a later
     * drop or the dialog closing does not lose it.
     */
    int progress;

    @Before
    public void open() {
        TestAudio.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        TestAudio.register(MainActivity.silencePath, 2000);
    }

    /**
     * Saves under the name through the rename dialog and waits for the mix, one main-thread step
     * at a time, noting the highest progress shown; returns the mix's path.
     */
    String save(String name) throws Exception {
        main.findViewById(R.id.save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText(name);
        rename.findViewById(R.id.okay).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Up to 3000 rounds of 10 ms, about 30 s, give the background ffmpeg time to finish. Each
        // round drains the queued main-thread tasks, where its callbacks and progress updates
        // arrive.
        for (int i = 0; i < 3000 && !main.isFinishing(); i++) {
            Thread.sleep(10);
            while (!looper.isIdle() && !main.isFinishing()) {
                looper.runOneTask();
                // Progress is read only while the dialog shows, because it closes once the mix is
                // done.
                progress = dialog.isShowing() ? Math.max(progress, dialog.getCurrentProgress()) : progress;
            }
        }
        assertTrue(main.isFinishing());
        return new File(Environment.getExternalStorageDirectory(), "Ahang/Merged/" + name + ".mp3").getPath();
    }

    @Test
    public void music2RepeatsWithTheGapUnderMusic1AndTheSelectionIsCleared() throws Exception {
        // 12 s as music 1 and 3 s as music 2: music 2 repeats with the gap, and the mix is
        // expected to keep music 1's 12 s.
        MainActivity.music1Path = TestAudio.mp3(new File(music, "long.mp3"), 12, true);
        MainActivity.music2Path = TestAudio.mp3(new File(music, "short.mp3"), 3, true);
        String mix = save("mix");

        assertEquals(12, TestAudio.seconds(mix), 0.5);
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.music2Path);
        assertNull(MainActivity.silencePath);
        assertNull(MainActivity.delayfileName);
    }

    @Test
    public void music1RepeatsWithTheGapWhenItIsTheShorter() throws Exception {
        MainActivity.music1Path = TestAudio.mp3(new File(music, "short.mp3"), 3, true);
        // The 12 s music 2 is made with false, and the mix again follows the longer track's 12 s.
        MainActivity.music2Path = TestAudio.mp3(new File(music, "quiet.mp3"), 12, false);
        String mix = save("mix");

        assertEquals(12, TestAudio.seconds(mix), 0.5);
        // The first repeat of music 1 ends at 3 s; the 2 s gap follows it.
        assertArrayEquals(new double[]{3, 5}, TestAudio.firstSilence(mix), 0.1);
    }

    @Test
    public void oneRepetitionStillSaves() throws Exception {
        // Music 2 at 5 s fits only once into music 1's 6 s, since a second repeat after the 2 s
        // gap would need 12 s, and the mix is expected to last 5 s.
        MainActivity.music1Path = TestAudio.mp3(new File(music, "one.mp3"), 6, true);
        MainActivity.music2Path = TestAudio.mp3(new File(music, "two.mp3"), 5, true);
        String mix = save("single");

        assertEquals(5, TestAudio.seconds(mix), 0.5);
        // ffmpeg's last line gives the mix's time, 5 s, as a share of music 1's 6 s.
        assertEquals(83, progress, 3);
    }

    @Test
    public void aBlankNameIsRefused() {
        // A name of only spaces must be refused inside the dialog: the field shows the name error,
        // the dialog stays open, and no Merged folder is created.
        MainActivity.music1Path = MainActivity.music2Path = "/music/one.mp3";
        TestAudio.register(MainActivity.music1Path, 5000);
        main.findViewById(R.id.save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        name.setText("  ");
        rename.findViewById(R.id.okay).performClick();

        assertEquals(main.getString(R.string.error_name), name.getError().toString());
        assertTrue(rename.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Ahang/Merged").exists());
    }

    @Test
    public void aMixThatFfmpegCannotMakeIsReported() throws Exception {
        // Durations are registered for paths with no files behind them, so the lengths are known
        // while ffmpeg itself fails; that must show the save error and write nothing.
        MainActivity.music1Path = "/music/missing.mp3";
        MainActivity.music2Path = "/music/gone.mp3";
        TestAudio.register(MainActivity.music1Path, 6000);
        TestAudio.register(MainActivity.music2Path, 5000);
        String mix = save("lost");

        assertFalse(new File(mix).exists());
        assertEquals(main.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = TestAudio.NoFFmpeg.class, instrumentedPackages = "nl.bravobit.ffmpeg")
    public void withoutFfmpegSavingStartsNothing() {
        // With the shadow reporting no ffmpeg support, pressing okay only shows the ffmpeg error.
        // The rename dialog stays the latest dialog, and music 1 is kept.
        MainActivity.music1Path = "/music/long.mp3";
        MainActivity.music2Path = "/music/short.mp3";
        TestAudio.register(MainActivity.music1Path, 12000);
        TestAudio.register(MainActivity.music2Path, 3000);
        main.findViewById(R.id.save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        rename.findViewById(R.id.okay).performClick();

        assertEquals(main.getString(R.string.error_ffmpeg), ShadowToast.getTextOfLatestToast());
        assertSame(rename, ShadowDialog.getLatestDialog());
        assertEquals("/music/long.mp3", MainActivity.music1Path);
    }
}
