/*
 * Drives the text-to-speech screen under Robolectric, reached as a user reaches it, from the main
 * screen's music-2 list. open() resets the shared static selection and builds the activity from
 * the intent the main screen fired. next() writes a real tone where the activity reads the speech
 * and fires the engine's onDone. Results are read back from static fields of MainActivity and
 * Const, so every test depends on that reset.
 */
package ir.dallaro.ahang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {

    ActivityController<TextToSpeechActivity> controller;
    TextToSpeechActivity tts;
    File folder;

    /** Opens text to speech from the main screen's music-2 list, as the user does. */
    @Before
    public void open() {
        TestAudio.reset();
        // A non-default value, so the check after the row click shows that opening text to speech
        // puts inGain back to 0.6.
        Const.inGain = "0.9";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.music2Lay).performClick();
        // Row 1 of the music-2 list is the entry that opens text to speech; TestAudio.row lays the
        // list out first, since without layout no view holder exists.
        TestAudio.row(main.musicListRecyclerview, 1).itemView.performClick();
        assertEquals("0.6", Const.inGain);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TextToSpeechActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(TextToSpeechActivity.class, intent).setup();
        tts = controller.get();
        folder = new File(Environment.getExternalStorageDirectory(), "Ahang/.TextToSpeech");
    }

    /** Types the text, presses next and plays the engine: real speech at the file, then onDone. */
    void next(String text) throws Exception {
        tts.speechText.setText(text);
        tts.next.performClick();
        // A real 2-second tone is written at the path the activity reads, after next is pressed
        // and before onDone tells it synthesis is done.
        TestAudio.mp3(new File(folder, "SpeechAudio.mp3"), 2, true);
        shadowOf(tts.textToSpeech).getUtteranceProgressListener().onDone("utteranceId");
        // The follow-up work runs off the main thread, so this polls up to 300 rounds of 100 ms
        // (30 s) for the activity to finish.
        TestAudio.waitFor(() -> tts.isFinishing());
    }

    @Test
    public void nextWithEchoMakesTheEchoedSpeechMusic2() throws Exception {
        next("Hello there");
        String echo = new File(folder, "EchoTextToSpeech.mp3").getPath();
        assertEquals(echo, MainActivity.music2Path);
        assertEquals("EchoTextToSpeech.mp3", MainActivity.music2FileName);
        // More than 1.5 s of decoded audio: the 2 s tone passes, while an empty or failed output
        // would not.
        assertTrue(TestAudio.seconds(echo) > 1.5);
    }

    @Test
    public void nextWithoutEchoMakesTheSpeechMusic2() throws Exception {
        tts.echoswitch.setChecked(false);
        next("Hello there");
        assertEquals(new File(folder, "SpeechAudio.mp3").getPath(), MainActivity.music2Path);
    }

    @Test
    @Config(shadows = TestAudio.NoFFmpeg.class, instrumentedPackages = "nl.bravobit.ffmpeg")
    public void withoutFfmpegNextKeepsThePlainSpeech() throws Exception {
        next("Hello there");
        assertEquals(new File(folder, "SpeechAudio.mp3").getPath(), MainActivity.music2Path);
    }

    @Test
    public void aSynthesisErrorClosesTheLoadingAndSaysSo() {
        tts.speechText.setText("Hello there");
        tts.next.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // onError comes from the test directly, so the loading dialog must close, a toast must
        // explain, and the screen must stay open.
        shadowOf(tts.textToSpeech).getUtteranceProgressListener().onError("utteranceId");
        assertFalse(loading.isShowing());
        assertEquals(tts.getString(R.string.error_tts), ShadowToast.getTextOfLatestToast());
        assertFalse(tts.isFinishing());
    }

    @Test
    public void theSavedRateAndPitchReachANewEngine() {
        TextToSpeechActivity.speechRate = 1.5f;
        TextToSpeechActivity.pitch = 0.5f;
        TextToSpeechActivity again = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        // Robolectric keeps the engine's settings in the private mParams bundle, scaled by 100:
        // rate 1.5 gives 150 and pitch 0.5 gives 50.
        Bundle params = ReflectionHelpers.getField(again.textToSpeech, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // The seek bar holds the rate times 10: 1.5 gives 15.
        assertEquals(15, again.speechRateSB.getProgress());
    }

    @Test
    public void blankTextIsRefused() {
        tts.speechText.setText("   ");
        tts.next.performClick();
        assertEquals(tts.getString(R.string.error_text), tts.speechText.getError().toString());
        assertFalse(tts.isFinishing());
    }

    @Test
    public void anEchoValueIsPickedAndShownOnReturn() {
        // Each pair is a row on this screen and the list position picked on the screen it opens:
        // position 2 gives gain 0.3 and position 5 gives delay 150.
        int[][] picks = {{R.id.ingain_rel, 2}, {R.id.delay_rel, 5}};
        for (int[] pick : picks) {
            tts.findViewById(pick[0]).performClick();
            Intent intent = shadowOf(tts).getNextStartedActivity();
            EchoParamActivity param = Robolectric.buildActivity(EchoParamActivity.class, intent).setup().get();
            RecyclerView.ViewHolder row = TestAudio.row(param.recyclerView, pick[1]);
            row.itemView.performClick();
            assertTrue(param.isFinishing());
        }
        assertEquals("0.3", Const.inGain);
        assertEquals("150", Const.delays);
        // The values are shown only after pausing and resuming; the echo string joins inGain 0.3,
        // outGain 0.6, delay 150 and decay 0.5 from reset.
        controller.pause().resume();
        assertEquals("0.3", tts.ingain_tv.getText().toString());
        assertEquals("150", tts.delay_tv.getText().toString());
        assertEquals("aecho=0.3:0.6:150:0.5", tts.echostring);
    }
}
