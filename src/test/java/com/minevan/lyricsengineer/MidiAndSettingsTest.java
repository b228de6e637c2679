/*
 * Checks the saved .mid file byte for byte against the steps at 120 beats a minute. It also checks
 * that a setting changed through the settings screen's list changes what the next compose fits.
 * Both go through ComposeTest.compose, so the grid is the real one.
 */
package com.minevan.lyricsengineer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving the melody as MIDI, and the settings screen's values reaching compose.
 */
@RunWith(RobolectricTestRunner.class)
public class MidiAndSettingsTest {

    @Test
    public void savedMidiHoldsTheStepsAtTheTempo() throws Exception {
        MainActivity.tempo = 120;
        MainActivity activity = ComposeTest.compose("C4 - P E4");
        activity.findViewById(R.id.savemidi).performClick();

        String path = ShadowToast.getTextOfLatestToast().replace("MIDI saved to ", "");
        // The file sits in defaultFolder, under the path the toast reports.
        assertEquals(MainActivity.defaultFolder.getPath(), Paths.get(path).getParent().toString());
        // One track at 16 ticks a quarter note; at 8 ticks a step, the pause becomes the 8-tick
        // delta before E4.
        byte[] expected = MidiWriter.toBytes(new int[] {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 16, 'M', 'T', 'r', 'k', 0, 0, 0, 44,
            0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, // 500000 microseconds a quarter note
            0, 0xFF, 0x59, 2, 0, 0,
            0, 0xFF, 0x58, 4, 4, 2, 0x30, 8,
            0, 0xC0, 0,
            0, 0x90, 60, 100, 16, 0x80, 60, 0, // C4 held for two eighths
            8, 0x90, 64, 100, 8, 0x80, 64, 0,  // after an eighth's pause, E4
            1, 0xFF, 0x2F, 0});
        assertArrayEquals(expected, Files.readAllBytes(Paths.get(path)));

        // a note held two bars: its delta of 128 ticks takes two bytes
        activity = ComposeTest.compose("C4 - - - - - - - - - - - - - - - E4");
        activity.findViewById(R.id.savemidi).performClick();
        byte[] saved = Files.readAllBytes(Paths.get(ShadowToast.getTextOfLatestToast().replace("MIDI saved to ", "")));
        byte[] end = MidiWriter.toBytes(new int[] {0, 0x90, 60, 100, 0x81, 0, 0x80, 60, 0,
            0, 0x90, 64, 100, 8, 0x80, 64, 0, 1, 0xFF, 0x2F, 0});
        assertArrayEquals(end, Arrays.copyOfRange(saved, saved.length - end.length, saved.length));
        // Byte 21 is the low byte of the track length, which counts everything after the 22 header
        // bytes: 14 for the file header and 8 for the track header.
        assertEquals(saved.length - 22, saved[21]);
    }

    @Test
    public void settingChangedOnTheSettingsScreenChangesCompose() {
        MainActivity activity = ComposeTest.compose("C4 D4", "hap:py;1:2");
        // Before the change, the word is not fitted to these two steps.
        assertEquals("", activity.notes.get(0).lyric);

        activity.findViewById(R.id.settings).performClick();
        Fragment settings = activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Clicks the third row of the settings list; the next compose reads the stored value
        // through readSettings.
        list.performItemClick(null, 2, 2);
        // what Android's back does (Robolectric's Activity.onBackPressed only finishes)
        activity.getFragmentManager().popBackStackImmediate();
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));

        activity.findViewById(R.id.compose).performClick();
        // With the setting changed, the 1:2 word now fits.
        assertEquals("hap-", activity.notes.get(0).lyric);
        assertEquals("-py", activity.notes.get(1).lyric);
    }
}
