/*
 * Drives the main screen under Robolectric and checks the shared static state it leaves behind.
 * Each test starts from TestAudio.reset and a fresh MainActivity. The helpers read the next
 * started activity and build it from that same intent, or open the music-2 list to reach its rows.
 * The tests cover the silence file copied at start, the delay and music 1 pickers, the music 2
 * list and picker results, the play loop timing, and the two-step back behaviour.
 */
package ir.dallaro.ahang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that tests can pause and resume the screen; the labels are only expected to change
     * after that, when onResume reads the static choices.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void open() {
        TestAudio.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * The folder where the copied silence files are expected, under the app folder on external
     * storage.
     */
    File silenceDir() {
        return new File(Environment.getExternalStorageDirectory(), "Ahang/.Silence");
    }

    <T extends Activity> T started(Class<T> screen) {
        // Checks that the last intent fired by the main screen targets the given class, then
        // builds that screen from the same intent so its extras arrive as they would on a device.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Opening the music-2 list and returning one row's holder lets tests tap its entries: row 0
     * clears music 2, row 2 opens the file picker, and row 3 opens the recorder.
     */
    RecyclerView.ViewHolder music2Row(int position) {
        main.findViewById(R.id.music2Lay).performClick();
        return TestAudio.row(main.musicListRecyclerview, position);
    }

    @Test
    public void openingCopiesTheTwoSecondSilenceAndReadsTheMusicVolume() throws Exception {
        // The copy is named after the raw resource id of the 2 s sound, so silencePath and the
        // file name both come from R.raw.s2.
        File silence = new File(silenceDir(), R.raw.s2 + ".mp3");
        assertEquals(silence.getPath(), MainActivity.silencePath);
        byte[] raw = new byte[100000];
        // The byte count read from the resource must equal the copy's size, so a partly written
        // copy fails here.
        int length = main.getResources().openRawResource(R.raw.s2).read(raw);
        assertEquals(length, Files.size(silence.toPath()));
        assertEquals("2 Seconds", main.delaytime.getText().toString());
        assertEquals("None", main.music1.getText().toString());

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // A second screen is built after the volume is set to 7, so its seek bar's maximum and
        // progress are expected to come from the music stream at creation. Moving the bar to 3
        // must set the stream to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), again.volume.getMax());
        assertEquals(7, again.volume.getProgress());

        again.volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aChosenGapIsCopiedNamedAndTicked() {
        main.findViewById(R.id.delayLay).performClick();
        DelaytimeActivity delay = started(DelaytimeActivity.class);
        assertEquals(View.GONE, delay.fab.getVisibility());
        // Row 1 of the delay list is the 5 s gap. The copy is expected to be named from R.raw.s5
        // and to be the only file in the folder, the label to read "5 Seconds", and the tick to
        // move to row 1.
        TestAudio.row(delay.musicFilesRV, 1).itemView.performClick();

        assertTrue(delay.isFinishing());
        String[] copied = silenceDir().list();
        assertArrayEquals(new String[]{R.raw.s5 + ".mp3"}, copied);
        assertEquals(new File(silenceDir(), copied[0]).getPath(), MainActivity.silencePath);
        controller.pause().resume();
        assertEquals("5 Seconds", main.delaytime.getText().toString());

        main.findViewById(R.id.delayLay).performClick();
        DelaytimeActivity reopened = started(DelaytimeActivity.class);
        assertEquals(View.GONE, TestAudio.row(reopened.musicFilesRV, 0).itemView.findViewById(R.id.ticked).getVisibility());
        assertEquals(View.VISIBLE, TestAudio.row(reopened.musicFilesRV, 1).itemView.findViewById(R.id.ticked).getVisibility());
    }

    @Test
    public void aGapThatCannotBeCopiedIsNotChosen() throws Exception {
        // Replacing the silence folder with a plain file makes every copy fail. silencePath stays
        // null and the label reads "None". Picking a gap then shows the copy error toast and keeps
        // the delay screen open.
        for (File copied : silenceDir().listFiles()) {
            copied.delete();
        }
        // Both delete and createNewFile must succeed, or the test stops here before anything
        // depends on the blocked folder.
        assertTrue(silenceDir().delete() && silenceDir().createNewFile());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(MainActivity.silencePath);
        assertEquals("None", again.delaytime.getText().toString());

        main.findViewById(R.id.delayLay).performClick();
        DelaytimeActivity delay = started(DelaytimeActivity.class);
        TestAudio.row(delay.musicFilesRV, 1).itemView.performClick();
        assertFalse(delay.isFinishing());
        assertNull(MainActivity.silencePath);
        assertNull(MainActivity.delayfileName);
        assertEquals(main.getString(R.string.error_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMusic2ListShowsFourRowsAndNoneClearsMusic2() {
        // music 2 is set beforehand so that tapping row 0 visibly clears it: the path becomes null
        // and the label returns to "None".
        MainActivity.music2Path = "/music/two.mp3";
        MainActivity.music2FileName = "two.mp3";
        RecyclerView.ViewHolder none = music2Row(0);
        assertEquals(View.VISIBLE, main.preReLay.getVisibility());
        assertEquals(main.getString(R.string.select_music2), main.headingMain.getText().toString());
        assertEquals(4, main.musicListRecyclerview.getAdapter().getItemCount());

        none.itemView.performClick();
        assertEquals(View.GONE, main.preReLay.getVisibility());
        assertNull(MainActivity.music2Path);
        assertEquals("None", main.music2.getText().toString());
    }

    @Test
    public void playLoopsTheShorterTrackWithTheGapAndRefusesWithATrackMissing() {
        // With no tracks set, play only shows an alert carrying the missing-path message.
        main.findViewById(R.id.play).performClick();
        assertEquals(main.getString(R.string.music_path_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MainActivity.music1Path = "/music/long.mp3";
        MainActivity.music2Path = "/music/short.mp3";
        // Durations are registered per path so the players report them: music 1 is 20 s, music 2
        // is 3 s and the gap is 2 s.
        TestAudio.register(MainActivity.music1Path, 20000);
        TestAudio.register(MainActivity.music2Path, 3000);
        TestAudio.register(MainActivity.silencePath, 2000);
        main.findViewById(R.id.play).performClick();
        assertTrue(main.music1MP.isPlaying());
        assertTrue(main.music2MP.isPlaying());

        // Advancing 3.1 s passes the end of the 3 s music 2, which is expected to hand over to the
        // 2 s silence. Two more seconds, 5.1 s in all, bring music 2 back while music 1 keeps
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(main.music2MP.isPlaying());
        assertTrue(main.silenceMP.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(main.music2MP.isPlaying());
        assertTrue(main.music1MP.isPlaying());
    }

    @Test
    public void backClosesTheListFirstThenClearsTheSelectionAndCloses() {
        // The same steps run once through the system back (0) and once through the on-screen back
        // view, each time from a fresh open().
        for (int control : new int[]{0, R.id.back}) {
            open();
            MainActivity.music1Path = "/music/one.mp3";
            Const.delaypos = 3;
            music2Row(0);
            // The first back only closes the open list and keeps music 1. The second closes the
            // screen and is expected to clear the static paths and reset Const.delaypos to 0.
            if (control == 0) main.onBackPressed(); else main.findViewById(control).performClick();
            assertEquals(View.GONE, main.preReLay.getVisibility());
            assertFalse(main.isFinishing());
            assertEquals("/music/one.mp3", MainActivity.music1Path);

            if (control == 0) main.onBackPressed(); else main.findViewById(control).performClick();
            assertTrue(main.isFinishing());
            assertNull(MainActivity.music1Path);
            assertNull(MainActivity.silencePath);
            assertEquals(0, Const.delaypos);
        }
    }

    @Test
    public void music1IsPickedFromTheDeviceAudio() {
        main.findViewById(R.id.music1Lay).performClick();
        MusicFilesActivity empty = started(MusicFilesActivity.class);
        // Without a media provider the query returns no rows, so the list is empty.
        assertEquals(0, empty.musicFilesRV.getAdapter().getItemCount());

        // TestAudio.Media answers for the media authority; its row 0 is expected to show "one.mp3"
        // and row 1 to hold the path "/music/two.mp3".
        Robolectric.setupContentProvider(TestAudio.Media.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.music1Lay).performClick();
        MusicFilesActivity files = started(MusicFilesActivity.class);
        TextView first = TestAudio.row(files.musicFilesRV, 0).itemView.findViewById(R.id.pretv);
        assertEquals("one.mp3", first.getText().toString());
        // Tapping row 1 sets music1Path, stores 1 in Const.musicfilepos and finishes the picker.
        TestAudio.row(files.musicFilesRV, 1).itemView.performClick();

        assertTrue(files.isFinishing());
        assertEquals("/music/two.mp3", MainActivity.music1Path);
        assertEquals(1, Const.musicfilepos);
        controller.pause().resume();
        assertEquals("two.mp3", main.music1.getText().toString());
    }

    void pick(Intent data) {
        music2Row(2).itemView.performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        shadowOf(main).receiveResult(picker, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    @Test
    public void music2IsPickedAsAFile() {
        Robolectric.setupContentProvider(TestAudio.Media.class, MediaStore.AUTHORITY);
        // A media store item Uri ending in /2 resolves through the test provider to
        // "/music/two.mp3".
        pick(new Intent().setData(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2")));
        assertEquals("/music/two.mp3", MainActivity.music2Path);
        assertEquals("two.mp3", main.music2.getText().toString());

        // A file Uri gives its path directly, and pos then holds 2, the picker row.
        pick(new Intent().setData(Uri.parse("file:///sdcard/voice.mp3")));
        assertEquals("/sdcard/voice.mp3", MainActivity.music2Path);
        assertEquals("voice.mp3", main.music2.getText().toString());
        assertEquals(2, main.pos);

        // A cancelled pick keeps the previous music 2 and closes the list.
        pick(null);
        assertEquals("/sdcard/voice.mp3", MainActivity.music2Path);
        assertEquals(View.GONE, main.preReLay.getVisibility());

        // A content Uri that no provider answers resolves to null, which clears music 2 and sets
        // pos back to 0.
        pick(new Intent().setData(Uri.parse("content://nothing/1")));
        assertNull(MainActivity.music2Path);
        assertEquals(0, main.pos);
    }
}
