/*
 * Plays composed melodies through the real PlaybackTask on its background thread, then inspects
 * Robolectric's sound pools: which samples played, at what volume, and how many streams were
 * stopped. Helpers wait for the task to reach FINISHED while idling the main looper, so its
 * progress and end callbacks reach the views. One helper holds the clock lock, so a stop can be
 * sent while the loop is still on its first step.
 */
package com.minevan.lyricsengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;

/**
 * The play button: each step's note and click, its labels and highlight; stop; melody hunt.
 * Under Robolectric SystemClock.sleep passes at once, so a whole play runs in a moment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.ShadowStoppedSoundPool.class)
public class PlaybackTest {

    /** Robolectric's sound pool, counting the streams stopped in it. */
    @Implements(SoundPool.class)
    public static class ShadowStoppedSoundPool extends ShadowSoundPool {
        /**
         * volatile because stop runs on the playback thread while the test reads the count.
         */
        volatile int stops;

        @Implementation
        protected void stop(int streamID) {
            stops++;
        }
    }

    static int stops(SoundPool pool) {
        return ((ShadowStoppedSoundPool) Shadow.extract(pool)).stops;
    }

    /** Starts play with the loop's clock held, so it stays on its first step, and stops it there. */
    static void playAndStopOnTheFirstStep(MainActivity activity, Runnable stop) {
        // The click, the wait for C4's first play and the stop all run while the lock is held, so
        // the loop cannot reach a second step.
        synchronized (ShadowPausedSystemClock.class) {
            activity.findViewById(R.id.playsound).performClick();
            // Polls for up to about 10 seconds for the first C4 sample.
            for (int i = 0; i < 1000 && played(activity, MainActivity.noteSoundPool, "c4_1").isEmpty(); i++) {
                try { Thread.sleep(10); } catch (InterruptedException e) { }
            }
            stop.run();
        }
        waitUntilFinished(activity);
    }

    static void waitUntilFinished(MainActivity activity) {
        // Idles the main looper each round so the task's end can run and its status become
        // FINISHED; the test fails if this takes longer than about 10 seconds.
        for (int i = 0; i < 1000 && activity.playTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        assertEquals(AsyncTask.Status.FINISHED, activity.playTask.getStatus());
    }

    static List<Playback> played(MainActivity activity, android.media.SoundPool pool, String sample) {
        // Looks the sample up among the raw resources by name and returns each time the pool
        // played it.
        int id = activity.getResources().getIdentifier(sample, "raw", activity.getPackageName());
        return shadowOf(pool).getResourcePlaybacks(id);
    }

    @Test
    public void playSoundsEachStepWithItsClickAndHighlightsIt() {
        MainActivity activity = ComposeTest.compose("C4 - P E4", "la;1", "da;0");
        Button play = (Button) activity.findViewById(R.id.playsound);
        play.performClick();
        // The label flips at once, before the task has played anything.
        assertEquals("STOP", play.getText().toString());
        waitUntilFinished(activity);

        // Each sample counts 100 plays, one per pass through the melody, and the pause sample
        // plays silently at volume 0.
        assertEquals(100, played(activity, MainActivity.noteSoundPool, "c4_1").size());
        assertEquals(1f, played(activity, MainActivity.noteSoundPool, "e4_1").get(0).leftVolume, 0);
        assertEquals(0f, played(activity, MainActivity.noteSoundPool, "pause").get(0).leftVolume, 0);
        // the stressed first step clicks strong, the last weak, the hold and the pause not at all
        assertEquals(100, played(activity, MainActivity.clickSoundPool, "clickstrong").size());
        assertEquals(100, played(activity, MainActivity.clickSoundPool, "clickweak").size());
        // each click stops the click before it in its own pool, and each pass ends stopping both
        assertEquals(300, stops(MainActivity.clickSoundPool));
        assertEquals(400, stops(MainActivity.noteSoundPool));

        // After the last pass, the labels show the last step's note and syllable, and only that
        // step is highlighted.
        assertEquals("E4", ((TextView) activity.findViewById(R.id.playednote)).getText().toString());
        assertEquals("da", ((TextView) activity.findViewById(R.id.playedchord)).getText().toString());
        assertTrue(MainActivity.syllables.get(3).highlighted);
        assertFalse(MainActivity.syllables.get(2).highlighted);
        assertFalse(MainActivity.syllables.get(0).highlighted);
    }

    @Test
    public void stopEndsPlaybackAtTheNextStep() {
        MainActivity activity = ComposeTest.compose("C4 E4 G4 C5", "hap:py;1:0");
        final Button play = (Button) activity.findViewById(R.id.playsound);
        playAndStopOnTheFirstStep(activity, new Runnable() {
            public void run() {
                play.performClick();
                assertEquals("PLAY", play.getText().toString());
            }
        });
        // The played label stays on C4 and E4 never sounds, so the loop ended before step two.
        assertEquals("C4", ((TextView) activity.findViewById(R.id.playednote)).getText().toString());
        assertTrue(played(activity, MainActivity.noteSoundPool, "e4_1").isEmpty());

        // cancelling the task alone ends the play loop too
        final MainActivity again = ComposeTest.compose("C4 E4 G4 C5", "hap:py;1:0");
        playAndStopOnTheFirstStep(again, new Runnable() {
            public void run() {
                again.playTask.cancel(true);
            }
        });
        assertTrue(played(again, MainActivity.noteSoundPool, "e4_1").isEmpty());
    }

    @Test
    public void melodyHuntComposesAgainWhilePlaying() {
        MainActivity activity = ComposeTest.compose("C4 - E4 -", "hap:py;1:0");
        // The cleared lyric can only come back if hunt mode composes again during play.
        activity.notes.get(0).lyric = "";
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("melodyHuntMode", true).putBoolean("huntAutoCompose", true).commit();
        activity.findViewById(R.id.playsound).performClick();
        waitUntilFinished(activity);
        assertEquals("hap-", activity.notes.get(0).lyric);

        // the other hunt commands are not notes: the played note stays
        activity.playTask.onProgressUpdate("melodyhuntsurpriseme", "", "");
        assertEquals("-", ((TextView) activity.findViewById(R.id.playednote)).getText().toString());
    }
}
