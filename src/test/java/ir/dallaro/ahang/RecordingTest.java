/*
 * Runs the recorder path from the main screen. Before each test, row 3 of the music-2 list opens
 * the recording library's RecordActivity for a result with request code 0, and that tap is
 * expected to reset Const.decays from the 0.9 set first back to 0.5. record() makes a two-second
 * take, returns RESULT_OK to the main screen, and builds the RecordedAudioActivity it starts with
 * the recording's path. The tests then check what music 2 becomes with echo, without echo, without
 * ffmpeg, and after a cancel.
 */
package ir.dallaro.ahang;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cafe.adriel.androidaudiorecorder.RecordActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    MainActivity main;
    ShadowActivity.IntentForResult recorder;
    Activity recordScreen;
    File recording;

    /** Opens the recorder from the main screen's music-2 list. */
    @Before
    public void open() {
        TestAudio.reset();
        Const.decays = "0.9";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.music2Lay).performClick();
        TestAudio.row(main.musicListRecyclerview, 3).itemView.performClick();
        assertEquals("0.5", Const.decays);
        recorder = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), recorder.intent.getComponent().getClassName());
        assertEquals(0, recorder.requestCode);
        recordScreen = Robolectric.buildActivity(RecordActivity.class, recorder.intent).setup().get();
        // The recording is expected at a fixed path in the app's hidden recordings folder, the
        // same folder where RecordedAudioActivity writes its echo file.
        recording = new File(Environment.getExternalStorageDirectory(), "Ahang/.Recordings/RecordedAudio.mp3");
    }

    /** Records (the test writes what the microphone would give) and returns to the main screen. */
    RecordedAudioActivity record() throws Exception {
        // The record screen's first content child toggles recording: one click starts it and the
        // next stops it.
        View button = ((ViewGroup) recordScreen.findViewById(android.R.id.content)).getChildAt(0);
        button.performClick();
        // The file is written between the two clicks, so it exists by the time the stop completes.
        TestAudio.mp3(recording, 2, true);
        button.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recordScreen).getResultCode());
        // The result carries no data, so the main screen must take the recording's path on its
        // own; the test checks it sets music 2 and passes the path on.
        shadowOf(main).receiveResult(recorder.intent, Activity.RESULT_OK, null);
        assertEquals(recording.getPath(), MainActivity.music2Path);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(recording.getPath(), intent.getStringExtra("path"));
        return Robolectric.buildActivity(RecordedAudioActivity.class, intent).setup().get();
    }

    @Test
    public void nextWithEchoMakesTheEchoedRecordingMusic2() throws Exception {
        RecordedAudioActivity recorded = record();
        recorded.next.performClick();
        // ffmpeg runs in the background, so the test waits until the screen finishes instead of
        // checking at once.
        TestAudio.waitFor(() -> recorded.isFinishing());
        String echo = new File(recording.getParentFile(), "EchoRecordedAudio.mp3").getPath();
        assertEquals(echo, MainActivity.music2Path);
        // A length above 1.5 s shows a real echoed file built from the two-second take.
        assertTrue(TestAudio.seconds(echo) > 1.5);
    }

    @Test
    public void nextWithoutEchoKeepsTheRecording() throws Exception {
        RecordedAudioActivity recorded = record();
        // With the switch off, next finishes at once and keeps the raw recording as music 2.
        recorded.echoswitch.setChecked(false);
        recorded.next.performClick();
        assertTrue(recorded.isFinishing());
        assertEquals(recording.getPath(), MainActivity.music2Path);
    }

    @Test
    @Config(shadows = TestAudio.NoFFmpeg.class, instrumentedPackages = "nl.bravobit.ffmpeg")
    public void withoutFfmpegNextKeepsTheRecording() throws Exception {
        RecordedAudioActivity recorded = record();
        recorded.next.performClick();
        assertTrue(recorded.isFinishing());
        assertEquals(recording.getPath(), MainActivity.music2Path);
    }

    @Test
    public void aCancelledRecordingLeavesMusic2Unset() {
        recordScreen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recordScreen).getResultCode());
        shadowOf(main).receiveResult(recorder.intent, Activity.RESULT_CANCELED, null);
        // A cancel is expected to show this exact toast and to leave music 2 unset.
        assertEquals("No audio is recorded.", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.music2Path);
    }
}
